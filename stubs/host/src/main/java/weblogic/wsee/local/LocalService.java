/*
 * Stand-in for the application server's local SOAP transport: a service deployed under a local
 * address. invoke runs the request in the context and leaves the reply (and any fault) on it.
 */
package weblogic.wsee.local;

import weblogic.wsee.message.soap.SoapMessageContext;

public interface LocalService {
    void invoke(SoapMessageContext ctx) throws Exception;
}
