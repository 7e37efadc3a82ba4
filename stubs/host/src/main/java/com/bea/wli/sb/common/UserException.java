/* Stand-in for the service-bus host's UserException: a resource given by the user is not usable. */
package com.bea.wli.sb.common;

public class UserException extends Exception
{
    public UserException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
