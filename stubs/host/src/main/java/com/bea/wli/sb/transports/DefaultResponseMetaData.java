/* Stand-in for the service-bus host's DefaultResponseMetaData: response metadata as plain values. */
package com.bea.wli.sb.transports;

public class DefaultResponseMetaData implements ResponseMetaData
{
    private String _characterEncoding;
    private int _responseCode;
    private String _responseMessage;

    public DefaultResponseMetaData(TransportProvider provider)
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

    public int getResponseCode()
    {
        return _responseCode;
    }

    public void setResponseCode(int responseCode)
    {
        _responseCode = responseCode;
    }

    public String getResponseMessage()
    {
        return _responseMessage;
    }

    public void setResponseMessage(String responseMessage)
    {
        _responseMessage = responseMessage;
    }
}
