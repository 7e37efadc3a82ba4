/* Stand-in for the service-bus host's ResponseMetaData: the metadata of a response; code 0 is
   success. */
package com.bea.wli.sb.transports;

public interface ResponseMetaData
{
    void setCharacterEncoding(String characterEncoding);

    int getResponseCode();

    void setResponseCode(int responseCode);

    String getResponseMessage();

    void setResponseMessage(String responseMessage);
}
