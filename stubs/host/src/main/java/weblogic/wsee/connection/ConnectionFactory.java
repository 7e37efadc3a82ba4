/*
 * Stand-in for the application server's weblogic.wsee.connection.ConnectionFactory: makes client
 * connections of the "local" transport with the SOAP11 binding. Such a connection sends the
 * request to the service registered in LocalServices at the context's endpoint address, within the
 * caller's thread; the service leaves the reply or fault on the context.
 */
package weblogic.wsee.connection;

import java.io.IOException;

import weblogic.wsee.local.LocalService;
import weblogic.wsee.local.LocalServices;
import weblogic.wsee.message.soap.SoapMessageContext;

public final class ConnectionFactory {
    private static final ConnectionFactory _instance = new ConnectionFactory();

    private ConnectionFactory() {
    }

    public static ConnectionFactory instance() {
        return _instance;
    }

    public Connection createClientConnection(String transport, String binding) throws IOException {
        if (!"local".equals(transport) || !"SOAP11".equals(binding))
            throw new IOException("Unsupported transport/binding: " + transport + "/" + binding);
        return new LocalConnection();
    }

    private static final class LocalConnection implements Connection {
        private SoapMessageContext _sent;

        public void send(SoapMessageContext ctx) throws IOException {
            String address = (String)ctx.getProperty("javax.xml.rpc.service.endpoint.address");
            LocalService svc = LocalServices.find(address);
            if (svc == null)
                throw new IOException("No service is deployed at local address " + address);
            try {
                svc.invoke(ctx); }
            catch (IOException e) {
                throw e; }
            catch (Exception e) {
                throw new IOException("Local call to " + address + " failed: " + e.getMessage(), e); }
            _sent = ctx;
        }

        /**
         * The call ran in send, so the reply is already on the context; this only checks that the
         * context is the one that was sent.
         */
        public void receive(SoapMessageContext ctx) throws IOException {
            if ((_sent == null) || (_sent != ctx))
                throw new IOException("No request was sent with this context");
            _sent = null;
        }
    }
}
