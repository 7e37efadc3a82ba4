/* Stand-in for the service-bus host's ServiceTransportSender: a send to a service's endpoint. */
package com.bea.wli.sb.transports;

import com.bea.wli.sb.sources.Source;

public class ServiceTransportSender implements TransportSender
{
    private final TransportEndPoint _endPoint;
    private final RequestMetaData _metaData;
    private final Source _payload;
    private final CredentialCallback _credentials;

    public ServiceTransportSender(TransportEndPoint endPoint, RequestMetaData metaData, Source payload,
                                  CredentialCallback credentials)
    {
        _endPoint = endPoint;
        _metaData = metaData;
        _payload = payload;
        _credentials = credentials;
    }

    public TransportEndPoint getEndPoint()
    {
        return _endPoint;
    }

    public RequestMetaData getMetaData()
    {
        return _metaData;
    }

    public Source getPayload()
    {
        return _payload;
    }

    public CredentialCallback getCredentialCallback()
    {
        return _credentials;
    }
}
