/* Stand-in for the service-bus host's Diagnostic: one problem found while validating a resource. */
package com.bea.wli.config.resource;

import com.bea.wli.config.Ref;

public class Diagnostic
{
    private final String _message;

    private Diagnostic(String message)
    {
        _message = message;
    }

    /**
     * A problem that keeps the session from being committed.
     * @param code  problem code (not kept)
     * @param ref   resource the problem is about (not kept)
     * @param cause the exception behind the problem (not kept)
     */
    public static Diagnostic mkCannotCommit(int code, Ref ref, String message, Throwable cause)
    {
        return new Diagnostic(message);
    }

    public String getMessage()
    {
        return _message;
    }

    public String toString()
    {
        return _message;
    }
}
