/*
 * Stand-in for the application server's weblogic.wsee.jws.JwsContext: what a JWS sees of the call
 * it is running.
 */
package weblogic.wsee.jws;

import javax.xml.rpc.handler.MessageContext;

public interface JwsContext {
    MessageContext getMessageContext();
}
