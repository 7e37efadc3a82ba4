/* Stand-in for the service-bus host's DefaultRequestMetaData: request metadata as plain values. */
package com.bea.wli.sb.transports;

public class DefaultRequestMetaData implements RequestMetaData
{
    private String _characterEncoding;

    /** @param xml the transport's metadata bean to start from (not read: the callers give none) */
    public DefaultRequestMetaData(TransportProvider provider, RequestMetaDataXML xml)
    {
    }

    public String getCharacterEncoding()
    {
        return _characterEncoding;
    }

    public void setCharacterEncoding(String characterEncoding)
    {
        _characterEncoding = characterEncoding;
    }
}
