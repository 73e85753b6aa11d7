/*
 * Package-private single-method contract taking an object reader and a bean, passing reflection
 * and introspection failures to the caller as checked exceptions.
 */
package COM.elrolix.web.marshaling.reader;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;

interface IPropagator
{
    public void propagate(IObjectReader reader, Object bean)
        throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, IntrospectionException;
}
