/* Stand-in for the service-bus host's CredentialCallback: gives a transport the credentials of the
   service account it calls out with. */
package com.bea.wli.sb.transports;

public interface CredentialCallback
{
    String getUsername();

    char[] getPassword();
}
