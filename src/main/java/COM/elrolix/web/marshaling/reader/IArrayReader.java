package COM.elrolix.web.marshaling.reader;

import java.lang.reflect.Type;
import java.util.Collection;

/**
 * Reads the values of a JSON array.
 */
public interface IArrayReader extends IBaseTypeReader
{
    /** Adds each value, in the form of the value type, to the collection. */
    public void applyTo(Collection<Object> col, Class<?> valuetype, Type[] valuetypeargs);
}
