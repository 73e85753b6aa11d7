package COM.elrolix.web.marshaling.reader;

import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.webservices.SyntaxDialect;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;

/**
 * Reads the values of a JSON array, such as the arguments of a remote call.
 */
public class JSONArrayReader extends JSONEntReader implements IArrayReader
{
    private final JSONArray jsarr_;

    public JSONArrayReader(final IBaseTypeReader parent, final SerializationProps props, final SyntaxDialect enDialect,
            final JSONArray jsarr, final ObjectFactoryRegistry registry)
    {
        super(parent, props, enDialect, registry, null);
        jsarr_ = jsarr;
    }

    @Override protected Object container()
    {
        return null;
    }

    /** The first values, one for each type, each in the form of the type at its index. */
    public List<Object> getAll(final Class<?>[] types)
    {
        final List<Object> values = new ArrayList<Object>(types.length);
        for (int c = 0; c < types.length; c++)
            values.add(toNativeType(JSONObjectReader.plain(jsarr_.opt(c), types[c]), types[c], null, null, c));
        return values;
    }

    @Override public void applyTo(final Collection<Object> col, final Class<?> valuetype, final Type[] valuetypeargs)
    {
        for (int c = 0; c < jsarr_.length(); c++)
            col.add(toNativeType(JSONObjectReader.plain(jsarr_.opt(c), valuetype), valuetype, valuetypeargs, null, c));
    }
}
