package COM.elrolix.web.marshaling.reader;

import COM.elrolix.web.marshaling.SerializationProps;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reads the values of a JSON object into the bean, or the map, it is filling.
 */
public class JSONObjectReader extends JSONEntReader implements IObjectReader, IMapReader
{
    private final JSONObject jsobj_;
    private final Object bean_;

    /* package */ JSONObjectReader(final JSONEntReader parent, final JSONObject jsobj, final Object bean)
    {
        super(parent);
        jsobj_ = jsobj;
        bean_ = bean;
    }

    @Override protected Object container()
    {
        return bean_;
    }

    @Override public Iterator<String> properties()
    {
        return jsobj_.keys();
    }

    @Override public Object getValueAs(final String sName, final Class<?> type, final SerializationProps.AbstractPropertyReader desc)
    {
        if (desc instanceof SerializationProps.AbstractProperty)
        {
            final SerializationProps.AbstractProperty prop = (SerializationProps.AbstractProperty) desc;
            return toNativeType(plain(jsobj_.opt(sName), prop.getPropertyType()), prop.getPropertyType(), prop.getTypeArguments(),
                    desc instanceof SerializationProps.ProxyProperty ? (SerializationProps.ProxyProperty) desc : null, sName);
        }
        return toNativeType(plain(jsobj_.opt(sName), type), type, null, null, sName);
    }

    @Override public void applyTo(final Map<String, Object> map, final Class<?> valuetype, final Type[] valuetypeargs)
    {
        for (final String sKey : jsobj_.keySet())
            map.put(sKey, toNativeType(plain(jsobj_.opt(sKey), valuetype), valuetype, valuetypeargs, null, sKey));
    }

    /**
     * JSON and XML text give decimal numbers as BigDecimal. They are read as the Double that number
     * properties take, or as their text, digits as written, where text is wanted.
     */
    static Object plain(final Object val, final Class<?> type)
    {
        if (val instanceof BigDecimal)
            return type == String.class ? val.toString() : (Object) ((BigDecimal) val).doubleValue();
        return val;
    }
}
