/* Stand-in for the service-bus host's TransportEndPoint: a service's endpoint as a transport
   provider keeps it. */
package com.bea.wli.sb.transports;

import com.bea.wli.config.Ref;

import org.apache.xmlbeans.XmlObject;

public interface TransportEndPoint
{
    enum MessagePatternEnum { SYNCHRONOUS }

    Ref getServiceRef();

    TransportProvider getProvider();

    boolean isTransactional() throws TransportException;

    MessagePatternEnum getMessagePattern() throws TransportException;

    RequestMetaData createRequestMetaData() throws TransportException;

    RequestMetaData createRequestMetaData(XmlObject xmlMetaData) throws TransportException;
}
