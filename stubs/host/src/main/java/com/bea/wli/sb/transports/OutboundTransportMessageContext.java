/* Stand-in for the service-bus host's OutboundTransportMessageContext: the response that an
   outbound send hands to its listener. */
package com.bea.wli.sb.transports;

import com.bea.wli.sb.sources.Source;

import java.net.URI;

public interface OutboundTransportMessageContext
{
    ResponseMetaData getResponseMetaData();

    Source getResponsePayload();

    URI getURI();

    String getMessageId();
}
