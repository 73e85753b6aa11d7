package COM.elrolix.web.marshaling.reader;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Reads the named values of a JSON object into a map.
 */
public interface IMapReader extends IBaseTypeReader
{
    /** Puts each value, in the form of the value type, into the map under its name. */
    public void applyTo(Map<String, Object> map, Class<?> valuetype, Type[] valuetypeargs);
}
