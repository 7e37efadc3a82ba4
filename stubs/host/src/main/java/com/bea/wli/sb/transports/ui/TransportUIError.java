/* Stand-in for the service-bus host's TransportUIError: a problem with the value of a console
   field. */
package com.bea.wli.sb.transports.ui;

public class TransportUIError
{
    private final String _fieldName;
    private final String _message;

    public TransportUIError(String fieldName, String message)
    {
        _fieldName = fieldName;
        _message = message;
    }

    public String getFieldName()
    {
        return _fieldName;
    }

    public String getMessage()
    {
        return _message;
    }
}
