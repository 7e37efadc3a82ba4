/* Stand-in for the service-bus host's Diagnostic: one problem found while validating a resource. */
package com.bea.wli.config.resource;

import com.bea.wli.config.Ref;

public class Diagnostic
{
    private final String _message;
    private final Throwable _cause;

    private Diagnostic(String message, Throwable cause)
    {
        _message = message;
        _cause = cause;
    }

    /**
     * A problem that keeps the session from being committed.
     * @param code  problem code (not kept)
     * @param ref   resource the problem is about (not kept)
     */
    public static Diagnostic mkCannotCommit(int code, Ref ref, String message, Throwable cause)
    {
        return new Diagnostic(message, cause);
    }

    public String getMessage()
    {
        return _message;
    }

    public Throwable getCause()
    {
        return _cause;
    }

    public String toString()
    {
        return _message;
    }
}
