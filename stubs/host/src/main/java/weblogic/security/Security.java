/*
 * Stand-in for the application server's weblogic.security.Security: runs an action as a subject.
 * The subject is current on the running thread for the length of the action.
 */
package weblogic.security;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

public final class Security {
    private static final ThreadLocal<Subject> _current = new ThreadLocal<Subject>();

    /**
     * The subject of the innermost runAs on this thread, or null outside any runAs.
     */
    public static Subject getCurrentSubject() {
        return _current.get();
    }

    /**
     * Runs the action with the subject as the current subject and restores the previous one
     * afterwards. A checked exception from the action is wrapped in PrivilegedActionException;
     * unchecked exceptions and errors pass through as they are.
     */
    public static <T> T runAs(Subject subject, PrivilegedExceptionAction<T> action)
        throws PrivilegedActionException
    {
        Subject previous = _current.get();
        _current.set(subject);
        try {
            return action.run();
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Exception e) {
            throw new PrivilegedActionException(e);
        }
        finally {
            _current.set(previous);
        }
    }
}
