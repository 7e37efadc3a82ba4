/*
 * Stand-in for the application server's JWS context of a local call: its message context shows the
 * entries of the given map (the "weblogic.wsee.local.invoke.request" map) as properties. Writes go
 * to the same map.
 */
package weblogic.wsee.local;

import java.util.Iterator;
import java.util.Map;

import javax.xml.rpc.handler.MessageContext;

import weblogic.wsee.jws.JwsContext;

public class LocalJwsContext implements JwsContext {
    private final MessageContext _msgCtx;

    public LocalJwsContext(final Map<String, Object> entries) {
        _msgCtx = new MessageContext() {
            public void setProperty(String name, Object value) {
                entries.put(name, value);
            }

            public Object getProperty(String name) {
                return entries.get(name);
            }

            public void removeProperty(String name) {
                entries.remove(name);
            }

            public boolean containsProperty(String name) {
                return entries.containsKey(name);
            }

            public Iterator getPropertyNames() {
                return entries.keySet().iterator();
            }
        };
    }

    public MessageContext getMessageContext() {
        return _msgCtx;
    }
}
