package COM.elrolix.web.marshaling.reader;

import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.webservices.SyntaxDialect;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

/**
 * Fills beans, and maps, from JSON objects and from the parameters of web forms.
 */
public class WebFormatReader extends JSONEntReader implements IPropagator
{
    /** The formats a request body comes in. */
    public enum Type
    {
        XML,
        JSON,
        FORM,
        MultiPart,
        Plain
    }

    public WebFormatReader(final SerializationProps props, final SyntaxDialect enDialect)
    {
        super(null, props, enDialect);
    }

    /** The format the request's content type names, or null for none or another. */
    public static Type determineType(final HttpServletRequest request)
    {
        if (request.getContentType() == null)
            return null;
        final String sType = request.getContentType().split(";")[0].trim().toLowerCase(Locale.ENGLISH);
        if (sType.equals("application/json") || sType.equals("text/json"))
            return Type.JSON;
        else if (sType.equals("application/xml") || sType.equals("text/xml"))
            return Type.XML;
        else if (sType.equals("application/x-www-form-urlencoded"))
            return Type.FORM;
        else if (sType.equals("multipart/form-data"))
            return Type.MultiPart;
        else if (sType.equals("text/plain"))
            return Type.Plain;
        return null;
    }

    @Override protected Object container()
    {
        return null;
    }

    @Override public void propagate(final IObjectReader reader, final Object bean)
        throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, IntrospectionException
    {
        super.propagate(reader, bean);
    }

    /** Sets the values of the JSON object on the properties and public fields of the bean, or puts them in the map. */
    @SuppressWarnings("unchecked")
    public void transform(final JSONObject jsobj, final Object pojo)
        throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, IntrospectionException
    {
        final JSONObjectReader reader = new JSONObjectReader(this, jsobj, pojo);
        if (pojo instanceof Map)
            propagate((IMapReader) reader, (Map<String, ?>) pojo);
        else
            propagate((IObjectReader) reader, pojo);
    }

    /**
     * Fills the bean from the request parameters, read as XML text is: "42" as a number, "true" as a
     * boolean. A name given several values gives a list; in this reader's dialect, the values of a
     * collection property come wrapped under its proxy name.
     */
    public void transform(final HttpServletRequest request, final Object pojo)
        throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, IntrospectionException
    {
        final SerializationProps.CompiledDescriptor desc = getSerializationProperties().getCompiledDescriptor(pojo.getClass());
        final JSONObject jsobj = new JSONObject();
        for (final Object o : request.getParameterMap().entrySet())
        {
            final Map.Entry<?, ?> ent = (Map.Entry<?, ?>) o;
            final String[] vsValues = (String[]) ent.getValue();
            final JSONArray jsarr = new JSONArray();
            for (final String sValue : vsValues)
                jsarr.put(XML.stringToValue(sValue));
            Object val = vsValues.length == 1 ? jsarr.get(0) : jsarr;
            if (desc != null)
                for (final SerializationProps.AbstractPropertyReader prop : desc.properties)
                    if (prop instanceof SerializationProps.ProxyProperty && prop.getPropertyName().equals(ent.getKey())
                            && ((SerializationProps.ProxyProperty) prop).dialect == dialect)
                        val = new JSONObject().put(((SerializationProps.ProxyProperty) prop).name, val);
            jsobj.put((String) ent.getKey(), val);
        }
        transform(jsobj, pojo);
    }
}
