/*
 * Stand-in for the application server's JWS annotation weblogic.jws.WLLocalTransport: gives the
 * context path and service URI under which a JWS is reached through the "local" transport. Kept
 * at run time so a deployer can read it.
 */
package weblogic.jws;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WLLocalTransport {
    String contextPath();

    String serviceUri();
}
