/* Stand-in for the service-bus host's RequestMetaData: the metadata sent with a request. */
package com.bea.wli.sb.transports;

public interface RequestMetaData
{
    String getCharacterEncoding();

    void setCharacterEncoding(String characterEncoding);
}
