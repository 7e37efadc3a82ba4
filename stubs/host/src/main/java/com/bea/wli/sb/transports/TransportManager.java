/* Stand-in for the service-bus host's TransportManager: keeps the transport providers by id. */
package com.bea.wli.sb.transports;

public interface TransportManager
{
    /**
     * @param config the provider's configuration as the host's descriptor gives it; null when the
     *               provider's own getProviderConfiguration applies
     */
    void registerProvider(TransportProvider provider, TransportProviderConfiguration config)
        throws TransportException;

    /** The provider registered with this id, or null. */
    TransportProvider getProvider(String id);
}
