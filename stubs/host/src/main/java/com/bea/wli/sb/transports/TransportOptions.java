/* Stand-in for the service-bus host's TransportOptions: the URI and quality of service of a send. */
package com.bea.wli.sb.transports;

import java.net.URI;

public class TransportOptions
{
    public enum QoSEnum { BEST_EFFORT, EXACTLY_ONCE }

    private final URI _uri;
    private final QoSEnum _qos;

    public TransportOptions(URI uri, QoSEnum qos)
    {
        _uri = uri;
        _qos = qos;
    }

    public URI getURI()
    {
        return _uri;
    }

    public QoSEnum getQoS()
    {
        return _qos;
    }
}
