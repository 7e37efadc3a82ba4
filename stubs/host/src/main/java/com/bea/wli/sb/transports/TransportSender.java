/* Stand-in for the service-bus host's TransportSender: what is to be sent (metadata, payload) and
   the credentials to send it with. */
package com.bea.wli.sb.transports;

import com.bea.wli.sb.sources.Source;

public interface TransportSender
{
    RequestMetaData getMetaData() throws TransportException;

    Source getPayload() throws TransportException;

    CredentialCallback getCredentialCallback();
}
