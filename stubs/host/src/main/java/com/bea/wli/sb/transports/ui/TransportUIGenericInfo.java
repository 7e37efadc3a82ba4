/* Stand-in for the service-bus host's TransportUIGenericInfo: what the console shows about a
   transport in general. */
package com.bea.wli.sb.transports.ui;

public class TransportUIGenericInfo
{
    private boolean _supportWSIcompliance;
    private String _uriFormat;
    private String _uriAutofill;

    public boolean isSupportWSIcompliance()
    {
        return _supportWSIcompliance;
    }

    public void setSupportWSIcompliance(boolean supportWSIcompliance)
    {
        _supportWSIcompliance = supportWSIcompliance;
    }

    public String getUriFormat()
    {
        return _uriFormat;
    }

    public void setUriFormat(String uriFormat)
    {
        _uriFormat = uriFormat;
    }

    public String getUriAutofill()
    {
        return _uriAutofill;
    }

    public void setUriAutofill(String uriAutofill)
    {
        _uriAutofill = uriAutofill;
    }
}
