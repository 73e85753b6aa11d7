/*
 * Marks a method as callable remotely; runtime retention lets the router find it by reflection.
 */
package COM.elrolix.web.servlet;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value={ElementType.METHOD})
@Retention(value=RetentionPolicy.RUNTIME)
public @interface RemoteMethod {
}
