/*
 * Stand-in for the application server's weblogic.wsee.connection.Connection: a client connection
 * that sends the request held by a context and receives the reply onto the same context.
 */
package weblogic.wsee.connection;

import java.io.IOException;

import weblogic.wsee.message.soap.SoapMessageContext;

public interface Connection {
    void send(SoapMessageContext ctx) throws IOException;

    void receive(SoapMessageContext ctx) throws IOException;
}
