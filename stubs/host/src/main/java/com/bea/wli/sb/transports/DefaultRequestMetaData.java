/* Stand-in for the service-bus host's DefaultRequestMetaData: request metadata that starts from a
   transport's metadata bean, if one is given. */
package com.bea.wli.sb.transports;

public class DefaultRequestMetaData implements RequestMetaData
{
    private String _characterEncoding;

    public DefaultRequestMetaData(TransportProvider provider, RequestMetaDataXML xml)
    {
        if (xml != null)
            _characterEncoding = xml.getCharacterEncoding();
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
