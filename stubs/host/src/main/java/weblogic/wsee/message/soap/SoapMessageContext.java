/*
 * Stand-in for the application server's weblogic.wsee.message.soap.SoapMessageContext: carries a
 * SOAP message, named properties and the fault of a local call. The message is the request before
 * the call and the reply after it; the dispatcher sets the fault along with a SOAP fault reply.
 */
package weblogic.wsee.message.soap;

import java.util.HashMap;
import java.util.Map;

import javax.xml.soap.SOAPMessage;

public class SoapMessageContext {
    private final Map<String, Object> _properties = new HashMap<String, Object>();
    private SOAPMessage               _message;
    private Throwable                 _fault;

    public SOAPMessage getMessage() {
        return _message;
    }

    public void setMessage(SOAPMessage message) {
        _message = message;
    }

    public Object getProperty(String name) {
        return _properties.get(name);
    }

    public void setProperty(String name, Object value) {
        _properties.put(name, value);
    }

    /**
     * The exception behind the fault, or null when there is none.
     */
    public Throwable getFault() {
        return _fault;
    }

    public void setFault(Throwable fault) {
        _fault = fault;
    }

    public boolean hasFault() {
        return _fault != null;
    }
}
