/* Stand-in for the service-bus host's TransportUIGenericInfo: what the console shows about a
   transport in general. Only the URI format is read here; the other settings are not kept. */
package com.bea.wli.sb.transports.ui;

public class TransportUIGenericInfo
{
    private String _uriFormat;

    public void setSupportWSIcompliance(boolean supportWSIcompliance)
    {
    }

    public String getUriFormat()
    {
        return _uriFormat;
    }

    public void setUriFormat(String uriFormat)
    {
        _uriFormat = uriFormat;
    }

    public void setUriAutofill(String uriAutofill)
    {
    }
}
