/* Stand-in for the service-bus host's DefaultResponseMetaData: response metadata as plain values. */
package com.bea.wli.sb.transports;

public class DefaultResponseMetaData implements ResponseMetaData
{
    private int _responseCode;
    private String _responseMessage;

    public DefaultResponseMetaData(TransportProvider provider)
    {
    }

    /** Nothing reads a response's encoding here, so it is not kept. */
    public void setCharacterEncoding(String characterEncoding)
    {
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
