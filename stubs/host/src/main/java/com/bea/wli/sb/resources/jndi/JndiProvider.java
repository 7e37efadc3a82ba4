/* Stand-in for the service-bus host's JNDI provider resource: hands out the naming context of one
   EJB server (ejbserver.EjbServer). Lookups go straight to the server, so no cached result is
   kept to drop; the secured context is given only for credentials the server accepts. */
package com.bea.wli.sb.resources.jndi;

import com.bea.wli.config.Ref;
import com.bea.wli.sb.transports.CredentialCallback;

import ejbserver.EjbServer;

import javax.naming.Context;
import javax.naming.NamingException;

public class JndiProvider implements IJndiProvider
{
    private final EjbServer _server;

    public JndiProvider(EjbServer server)
    {
        _server = server;
    }

    public Context getContext(boolean cached)
    {
        return _server;
    }

    /** The server's tree after a login with the callback's user name and password. */
    public Context getSecuredContext(CredentialCallback credentials, Ref serviceAccountRef)
        throws NamingException
    {
        _server.authenticate(credentials.getUsername(), credentials.getPassword());
        return _server;
    }

    public void reset()
    {
    }

    public void clearValue(String jndiName)
    {
    }
}
