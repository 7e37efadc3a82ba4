/*
 * Stand-in for the application server's JWS annotation weblogic.jws.Context: marks the field of a
 * JWS class that receives the JwsContext. Kept at run time so the local dispatcher can find the
 * field.
 */
package weblogic.jws;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Context {
}
