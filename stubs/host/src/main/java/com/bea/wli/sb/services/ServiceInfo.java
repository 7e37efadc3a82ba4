/* Stand-in for the service-bus host's ServiceInfo: a service's endpoint configuration and its
   binding info. */
package com.bea.wli.sb.services;

import com.bea.wli.sb.transports.EndPointConfiguration;

public class ServiceInfo
{
    private final EndPointConfiguration _endPointConfiguration;
    private BindingTypeInfo _bindingTypeInfo;

    public ServiceInfo(EndPointConfiguration endPointConfiguration)
    {
        _endPointConfiguration = endPointConfiguration;
    }

    public EndPointConfiguration getEndPointConfiguration()
    {
        return _endPointConfiguration;
    }

    public BindingTypeInfo getBindingTypeInfo()
    {
        return _bindingTypeInfo;
    }

    public void setBindingTypeInfo(BindingTypeInfo bindingTypeInfo)
    {
        _bindingTypeInfo = bindingTypeInfo;
    }
}
