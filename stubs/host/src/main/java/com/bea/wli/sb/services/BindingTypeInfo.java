/* Stand-in for the service-bus host's BindingTypeInfo: the kind of a service's binding and of its
   messages. */
package com.bea.wli.sb.services;

public interface BindingTypeInfo
{
    enum BindingTypeEnum { SOAP }

    /** The EJB transport names no message type; its services are SOAP typed. */
    enum MessageTypeEnum { }

    BindingTypeEnum getType();

    MessageTypeEnum getRequestMessageType();

    MessageTypeEnum getResponseMessageType();
}
