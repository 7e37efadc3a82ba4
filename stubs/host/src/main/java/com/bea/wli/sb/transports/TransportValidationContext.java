/* Stand-in for the service-bus host's TransportValidationContext: the service being validated, the
   locale for messages and the diagnostics that collect the problems. */
package com.bea.wli.sb.transports;

import com.bea.wli.config.resource.Diagnostics;
import com.bea.wli.sb.services.ServiceInfo;

import java.util.Locale;

public class TransportValidationContext
{
    private final ServiceInfo _serviceInfo;
    private final Locale _locale;
    private final Diagnostics _diagnostics = new Diagnostics();

    public TransportValidationContext(ServiceInfo serviceInfo, Locale locale)
    {
        _serviceInfo = serviceInfo;
        _locale = locale;
    }

    public ServiceInfo getServiceInfo()
    {
        return _serviceInfo;
    }

    public Locale getLocale()
    {
        return _locale;
    }

    public Diagnostics getDiagnostics()
    {
        return _diagnostics;
    }
}
