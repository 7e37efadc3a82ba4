/* Stand-in for the service-bus host's NotFoundException: a named resource does not exist. */
package com.bea.wli.config.component;

public class NotFoundException extends Exception
{
    public NotFoundException(String message)
    {
        super(message);
    }
}
