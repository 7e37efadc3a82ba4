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
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPMessage;

public class ALSBTransportManager implements TransportManager
{
    private static final ALSBTransportManager INSTANCE = new ALSBTransportManager();

    private final Map<String, TransportProvider> _providers = new HashMap<String, TransportProvider>();
    private final Map<Ref, ServiceInfo> _services = new HashMap<Ref, ServiceInfo>();

    /** A payload passes when it already has the asked form; bytes become a SOAP message read
        in the options' character encoding (utf-8 when none is given). */
    private final Transformer _transformer = (source, targetClass, options) -> {
        if (targetClass.isInstance(source))
            return source;
        if (targetClass == SAAJSource.class && source instanceof ByteArraySource) {
            String encoding = (options.getCharacterEncoding() == null) ? "utf-8" : options.getCharacterEncoding();
            MimeHeaders headers = new MimeHeaders();
            headers.addHeader("Content-Type", "text/xml; charset=" + encoding);
            SOAPMessage message = MessageFactory.newInstance().createMessage(
                headers, new ByteArrayInputStream(((ByteArraySource)source).getBytes()));
            message.setProperty(SOAPMessage.CHARACTER_SET_ENCODING, encoding);
            return new SAAJSource(message);
        }
        throw new IllegalArgumentException("Cannot transform " + source.getClass().getName()
                                           + " to " + targetClass.getName());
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

    /** The registered providers, for the runner to show. */
    public synchronized Collection<TransportProvider> getProviders()
    {
        return new ArrayList<TransportProvider>(_providers.values());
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
}
