/*
 * Converts any value into the form org.json holds. Null becomes JSONObject.NULL, JSON and plain
 * values pass through, and text, enums and dates become strings. Maps, iterables and arrays are
 * converted item by item through recursive toJSON calls, and any other object becomes a JSONObject
 * built from its properties. The dialect set on the instance decides in put whether proxy
 * properties wrap their arrays. Reflection and JSON failures leave as SerializeException.
 */
package COM.elrolix.web.marshaling.writer;

import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.def.DateFormats;
import COM.elrolix.webservices.SyntaxDialect;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes values in their JSON form. A bean gives its custom properties (see
 * {@link SerializationProps}), then its bean properties, then its public fields; the first of a
 * name wins. Dates are written in the first of {@link DateFormats#list}.
 */
public class ServiceTypeSerializer implements IServiceTypeSerializer
{
    /**
     * Supplies the compiled descriptor of each bean class, so custom properties registered on it
     * shape the output.
     */
    private final SerializationProps props_;
    /**
     * Compared with each proxy property's dialect in put; stays Default until setDialect is
     * called.
     */
    private SyntaxDialect dialect_ = SyntaxDialect.Default;

    public ServiceTypeSerializer()
    {
        this(new SerializationProps());
    }

    public ServiceTypeSerializer(final SerializationProps props)
    {
        props_ = props;
    }

    @Override public SerializationProps getSerializationProps()
    {
        return props_;
    }

    @Override public void setDialect(final SyntaxDialect enDialect)
    {
        dialect_ = enDialect;
    }

    @Override public Object toJSON(final Object obj) throws SerializeException
    {
        try
        {
            // Order matters: JSONObject.NULL and String pass through before the CharSequence test,
            // and a Character becomes a one-character string.
            if (obj == null)
                return JSONObject.NULL;
            else if (obj instanceof JSONObject || obj instanceof JSONArray || obj instanceof String
                    || obj instanceof Number || obj instanceof Boolean || obj == JSONObject.NULL)
                return obj;
            else if (obj instanceof CharSequence || obj instanceof Character)
                return obj.toString();
            else if (obj instanceof Enum)
                return ((Enum<?>) obj).name();
            else if (obj instanceof Date)
                return DateFormats.list[0].format((Date) obj);
            else if (obj instanceof Map)
            {
                final JSONObject jsobj = new JSONObject();
                // Keys become text through String.valueOf, so a null key is written as "null".
                for (final Map.Entry<?, ?> ent : ((Map<?, ?>) obj).entrySet())
                    jsobj.put(String.valueOf(ent.getKey()), toJSON(ent.getValue()));
                return jsobj;
            }
            else if (obj instanceof Iterable)
            {
                final JSONArray jsarr = new JSONArray();
                for (final Object item : (Iterable<?>) obj)
                    jsarr.put(toJSON(item));
                return jsarr;
            }
            else if (obj.getClass().isArray())
            {
                final JSONArray jsarr = new JSONArray();
                // Array.get boxes primitive elements, so int[]{1, 2} gives [1,2].
                for (int c = 0; c < Array.getLength(obj); c++)
                    jsarr.put(toJSON(Array.get(obj, c)));
                return jsarr;
            }

            final JSONObject jsobj = new JSONObject();
            // Because put skips names already written, these three loops set precedence: a custom
            // property "id" hides getId and a public field id. Stopping introspection at Object
            // keeps getClass from being written as "class".
            for (final SerializationProps.AbstractPropertyReader prop : props_.getCompiledDescriptor(obj.getClass()).properties)
                put(jsobj, prop, obj);
            for (final PropertyDescriptor pd : Introspector.getBeanInfo(obj.getClass(), Object.class).getPropertyDescriptors())
                if (pd.getReadMethod() != null)
                    put(jsobj, new SerializationProps.BasicProperty(pd), obj);
            // getFields also returns inherited public fields; static fields are left out.
            for (final Field field : obj.getClass().getFields())
                if (!Modifier.isStatic(field.getModifiers()))
                    put(jsobj, new SerializationProps.FieldProperty(field), obj);
            return jsobj;
        }
        catch (final JSONException e)
        {
            throw new SerializeException(e);
        }
        catch (final IntrospectionException e)
        {
            throw new SerializeException(e);
        }
        catch (final IllegalAccessException e)
        {
            throw new SerializeException(e);
        }
        catch (final InvocationTargetException e)
        {
            // Unwraps the exception the getter itself threw.
            throw new SerializeException(e.getTargetException());
        }
    }

    /** Writes the property unless one of its name was written; in this dialect a proxy wraps its items under its name. */
    private void put(final JSONObject jsobj, final SerializationProps.AbstractPropertyReader prop, final Object bean)
        throws SerializeException, IllegalAccessException, InvocationTargetException
    {
        if (jsobj.has(prop.getPropertyName()))
            return;
        Object value = toJSON(prop.getPropertyValue(bean));
        // Only an array is wrapped: a list ["a","b"] under proxy name "item" gives
        // {"item":["a","b"]}, while a null collection stays JSONObject.NULL.
        if (prop instanceof SerializationProps.ProxyProperty && ((SerializationProps.ProxyProperty) prop).dialect == dialect_
                && value instanceof JSONArray)
            value = new JSONObject().put(((SerializationProps.ProxyProperty) prop).name, value);
        jsobj.put(prop.getPropertyName(), value);
    }
}
