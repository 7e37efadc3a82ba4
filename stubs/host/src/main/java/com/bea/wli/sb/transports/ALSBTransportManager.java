/* Stand-in for the service-bus host's transport manager: one instance that keeps the registered
   providers by id, the services the host knows (the runner or a test fills them with
   putServiceInfo) and the payload transformer. */
package com.bea.wli.sb.transports;

import com.bea.wli.config.Ref;
import com.bea.wli.config.component.NotFoundException;
import com.bea.wli.sb.services.ServiceInfo;
import com.bea.wli.sb.sources.Transformer;

import java.util.HashMap;
import java.util.Map;

public class ALSBTransportManager implements TransportManager
{
    private static final ALSBTransportManager INSTANCE = new ALSBTransportManager();

    private final Map<String, TransportProvider> _providers = new HashMap<String, TransportProvider>();
    private final Map<Ref, ServiceInfo> _services = new HashMap<Ref, ServiceInfo>();

    /** Without a transformer set, a payload passes only when it already has the asked form. */
    private Transformer _transformer = (source, targetClass, options) -> {
        if (!targetClass.isInstance(source))
            throw new IllegalArgumentException("Cannot transform " + source.getClass().getName()
                                               + " to " + targetClass.getName());
        return source;
    };

    public static ALSBTransportManager getInstance()
    {
        return INSTANCE;
    }

    public synchronized void registerProvider(TransportProvider provider, TransportProviderConfiguration config)
        throws TransportException
    {
        String id = provider.getId();
        if (_providers.containsKey(id))
            throw new TransportException("A transport provider is already registered with id " + id);
        _providers.put(id, provider);
    }

    public synchronized TransportProvider getProvider(String id)
    {
        return _providers.get(id);
    }

    public synchronized void putServiceInfo(Ref serviceRef, ServiceInfo info)
    {
        _services.put(serviceRef, info);
    }

    public synchronized void removeServiceInfo(Ref serviceRef)
    {
        _services.remove(serviceRef);
    }

    public synchronized ServiceInfo getServiceInfo(Ref serviceRef)
        throws NotFoundException
    {
        ServiceInfo info = _services.get(serviceRef);
        if (info == null)
            throw new NotFoundException("Service not found: " + serviceRef);
        return info;
    }

    public synchronized Transformer getTransformer()
    {
        return _transformer;
    }

    public synchronized void setTransformer(Transformer transformer)
    {
        _transformer = transformer;
    }
}
