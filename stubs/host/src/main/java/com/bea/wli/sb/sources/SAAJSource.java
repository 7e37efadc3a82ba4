/* Stand-in for the service-bus host's SAAJSource: a payload held as a SAAJ SOAP message. */
package com.bea.wli.sb.sources;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public class SAAJSource implements Source
{
    private final SOAPMessage _message;

    public SAAJSource(SOAPMessage message)
    {
        _message = message;
    }

    public SOAPMessage getSOAPMessage()
    {
        return _message;
    }

    /** The message's character set encoding; utf-8 when the message sets none. */
    public String getCharacterEncoding()
    {
        try {
            Object encoding = _message.getProperty(SOAPMessage.CHARACTER_SET_ENCODING);
            return encoding == null ? "utf-8" : encoding.toString();
        }
        catch (SOAPException e) {
            return "utf-8";
        }
    }
}
