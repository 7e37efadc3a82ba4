/* Stand-in for the service-bus host's TransportViewField: a label and value on a console view
   page. */
package com.bea.wli.sb.transports.ui;

public class TransportViewField
{
    private final String _label;
    private final String _value;

    public TransportViewField(String label, String value)
    {
        _label = label;
        _value = value;
    }

    public String getLabel()
    {
        return _label;
    }

    public String getValue()
    {
        return _value;
    }
}
