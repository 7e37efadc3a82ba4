/*
 * Stand-in for the application server's weblogic.wsee.connection.ConnectionFactory: makes client
 * connections of the "local" transport with the SOAP11 binding (the only ones asked for). Such a
 * connection sends the request to the service registered in LocalServices at the context's
 * endpoint address, within the caller's thread; the service leaves the reply or fault on the
 * context.
 */
package weblogic.wsee.connection;

import java.io.IOException;

import weblogic.wsee.local.LocalServices;
import weblogic.wsee.message.soap.SoapMessageContext;

public final class ConnectionFactory {
    private static final ConnectionFactory _instance = new ConnectionFactory();

    private ConnectionFactory() {
    }

    public static ConnectionFactory instance() {
        return _instance;
    }

    public Connection createClientConnection(String transport, String binding) {
        return new Connection() {
            public void send(SoapMessageContext ctx) throws IOException {
                String address = (String)ctx.getProperty("javax.xml.rpc.service.endpoint.address");
                try {
                    LocalServices.find(address).invoke(ctx); }
                catch (Exception e) {
                    throw new IOException("Local call to " + address + " failed: " + e.getMessage(), e); }
            }

            /** The call ran in send, so the reply is already on the context. */
            public void receive(SoapMessageContext ctx) {
            }
        };
    }
}
