/* Stand-in for the service-bus host's ByteArraySource: a payload held as bytes, e.g. a SOAP
   envelope in the request's character encoding. */
package com.bea.wli.sb.sources;

public class ByteArraySource implements Source
{
    private final byte[] _bytes;

    public ByteArraySource(byte[] bytes)
    {
        _bytes = bytes;
    }

    public byte[] getBytes()
    {
        return _bytes;
    }
}
