/* Stand-in for the service-bus host's IJndiProvider: a configured JNDI provider that hands out
   (cached) naming contexts. */
package com.bea.wli.sb.resources.jndi;

import com.bea.wli.config.Ref;
import com.bea.wli.sb.transports.CredentialCallback;

import javax.naming.Context;
import javax.naming.NamingException;

public interface IJndiProvider
{
    /** @param cached true to reuse the provider's cached context */
    Context getContext(boolean cached) throws NamingException;

    /** A new context logged in with the credentials of the service account. */
    Context getSecuredContext(CredentialCallback credentials, Ref serviceAccountRef)
        throws NamingException;

    /** Drops the cached context. */
    void reset();

    /** Drops the cached lookup result for a JNDI name. */
    void clearValue(String jndiName);
}
