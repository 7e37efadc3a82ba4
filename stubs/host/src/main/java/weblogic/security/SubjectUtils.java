/*
 * Stand-in for the application server's weblogic.security.SubjectUtils: gives the subject of the
 * anonymous user.
 */
package weblogic.security;

import com.sun.security.auth.UserPrincipal;

import java.util.Collections;

import javax.security.auth.Subject;

public final class SubjectUtils {
    private static final Subject ANONYMOUS = new Subject(true,
        Collections.singleton(new UserPrincipal("<anonymous>")),
        Collections.emptySet(), Collections.emptySet());

    /**
     * A read-only subject holding the single principal "&lt;anonymous&gt;".
     */
    public static Subject getAnonymousUser() {
        return ANONYMOUS;
    }
}
