/* Stand-in for the service-bus host's TransportException: a transport operation failed. */
package com.bea.wli.sb.transports;

public class TransportException extends Exception
{
    public TransportException(String message)
    {
        super(message);
    }

    public TransportException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public TransportException(Throwable cause)
    {
        super(cause);
    }
}
