/* Stand-in for the service-bus host's JNDI provider resource: hands out naming contexts of one
   EJB server (ejbserver.EjbServer). The cached context keeps the results of its lookups until
   clearValue or reset; the secured context is given only for credentials the server accepts. */
package com.bea.wli.sb.resources.jndi;

import com.bea.wli.config.Ref;
import com.bea.wli.sb.transports.CredentialCallback;

import ejbserver.EjbServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JndiProvider implements IJndiProvider
{
    private final EjbServer _server;
    private final Map<String, Object> _values = new ConcurrentHashMap<String, Object>();
    private Context _cached;

    public JndiProvider(EjbServer server)
    {
        _server = server;
    }

    public synchronized Context getContext(boolean cached) throws NamingException
    {
        if (!cached)
            return _server;
        if (_cached == null)
            _cached = new CachingContext();
        return _cached;
    }

    /** The server's tree after a login with the callback's user name and password. */
    public Context getSecuredContext(CredentialCallback credentials, Ref serviceAccountRef)
        throws NamingException
    {
        _server.authenticate(credentials.getUsername(), credentials.getPassword());
        return _server;
    }

    public synchronized void reset()
    {
        _cached = null;
        _values.clear();
    }

    public void clearValue(String jndiName)
    {
        _values.remove(jndiName);
    }

    /** The server's tree, with the provider's cache in front of lookups. */
    private class CachingContext extends InitialContext
    {
        CachingContext() throws NamingException
        {
            super(true);
        }

        public Object lookup(String name) throws NamingException
        {
            Object value = _values.get(name);
            if (value == null) {
                value = _server.lookup(name);
                _values.put(name, value);
            }
            return value;
        }

        public void close()
        {
        }
    }
}
