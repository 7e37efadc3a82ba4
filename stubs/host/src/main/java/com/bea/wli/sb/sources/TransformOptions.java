/* Stand-in for the service-bus host's TransformOptions: settings for turning one payload form into
   another. */
package com.bea.wli.sb.sources;

public class TransformOptions
{
    private String _characterEncoding;

    public String getCharacterEncoding()
    {
        return _characterEncoding;
    }

    public void setCharacterEncoding(String characterEncoding)
    {
        _characterEncoding = characterEncoding;
    }
}
