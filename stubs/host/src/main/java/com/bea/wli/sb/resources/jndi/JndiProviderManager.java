/* Stand-in for the service-bus host's JNDI provider manager: knows the JNDI providers registered
   by ref (the runner or a test fills it with putJndiProvider; the null ref is the server's own
   JNDI tree) and hands them out. */
package com.bea.wli.sb.resources.jndi;

import com.bea.wli.config.Ref;
import com.bea.wli.config.component.NotFoundException;
import com.bea.wli.sb.resources.ResourceException;

import java.util.HashMap;
import java.util.Map;

public class JndiProviderManager
{
    private final Map<Ref, IJndiProvider> _providers = new HashMap<Ref, IJndiProvider>();

    public synchronized void putJndiProvider(Ref ref, IJndiProvider provider)
    {
        _providers.put(ref, provider);
    }

    public synchronized boolean exists(Ref ref)
    {
        return _providers.containsKey(ref);
    }

    public synchronized IJndiProvider getJndiProvider(Ref ref)
        throws ResourceException, NotFoundException
    {
        IJndiProvider provider = _providers.get(ref);
        if (provider == null)
            throw new NotFoundException("JNDI provider not found: " + ref);
        return provider;
    }
}
