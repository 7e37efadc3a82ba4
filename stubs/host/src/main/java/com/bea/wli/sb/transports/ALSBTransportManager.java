/* Stand-in for the service-bus host's transport manager: one instance that keeps the registered
   providers by id, the services the host knows (the runner or a test fills them with
   putServiceInfo) and the payload transformer. */
package com.bea.wli.sb.transports;

import com.bea.wli.config.Ref;
import com.bea.wli.config.component.NotFoundException;
import com.bea.wli.sb.services.ServiceInfo;
import com.bea.wli.sb.sources.ByteArraySource;
import com.bea.wli.sb.sources.SAAJSource;
import com.bea.wli.sb.sources.Transformer;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;

public class ALSBTransportManager implements TransportManager
{
    private static final ALSBTransportManager INSTANCE = new ALSBTransportManager();

    private final Map<String, TransportProvider> _providers = new HashMap<String, TransportProvider>();
    private final Map<Ref, ServiceInfo> _services = new HashMap<Ref, ServiceInfo>();

    /** Turns bytes into a SOAP message (the asked form), read in the options' character encoding. */
    private final Transformer _transformer = (source, targetClass, options) -> {
        MimeHeaders headers = new MimeHeaders();
        headers.addHeader("Content-Type", "text/xml; charset=" + options.getCharacterEncoding());
        return new SAAJSource(MessageFactory.newInstance().createMessage(
            headers, new ByteArrayInputStream(((ByteArraySource)source).getBytes())));
    };

    public static ALSBTransportManager getInstance()
    {
        return INSTANCE;
    }

    public synchronized void registerProvider(TransportProvider provider, TransportProviderConfiguration config)
        throws TransportException
    {
        if (_providers.putIfAbsent(provider.getId(), provider) != null)
            throw new TransportException("A transport provider is already registered with id " + provider.getId());
    }

    public synchronized TransportProvider getProvider(String id)
    {
        return _providers.get(id);
    }

    public synchronized void putServiceInfo(Ref serviceRef, ServiceInfo info)
    {
        _services.put(serviceRef, info);
    }

    public synchronized ServiceInfo getServiceInfo(Ref serviceRef)
        throws NotFoundException
    {
        ServiceInfo info = _services.get(serviceRef);
        if (info == null)
            throw new NotFoundException("Service not found: " + serviceRef);
        return info;
    }

    public Transformer getTransformer()
    {
        return _transformer;
    }
}
