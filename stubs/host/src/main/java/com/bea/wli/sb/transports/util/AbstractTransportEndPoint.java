/* Stand-in for the service-bus host's AbstractTransportEndPoint: the part of an endpoint that every
   transport shares (the service's ref). */
package com.bea.wli.sb.transports.util;

import com.bea.wli.config.Ref;
import com.bea.wli.sb.transports.EndPointConfiguration;
import com.bea.wli.sb.transports.TransportEndPoint;

public abstract class AbstractTransportEndPoint implements TransportEndPoint
{
    private final Ref _serviceRef;

    /** @param configuration the endpoint's configuration (not kept: the transport keeps its own) */
    protected AbstractTransportEndPoint(Ref serviceRef, EndPointConfiguration configuration)
    {
        _serviceRef = serviceRef;
    }

    public Ref getServiceRef()
    {
        return _serviceRef;
    }
}
