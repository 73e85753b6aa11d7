package COM.elrolix.web.marshaling.reader;

import COM.elrolix.utility.ds.ArrayListExt;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.def.DateFormats;
import COM.elrolix.web.marshaling.except.TypeMismatchException;
import COM.elrolix.web.util.JSONListIterator;
import COM.elrolix.webservices.SyntaxDialect;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Provides several utility methods to used by JSON object and array readers.  The two major pieces
 of functionality are determining types and propagating values across containers. */
 
abstract class JSONEntReader
{
    /** Retrieves the bean properties descriptor reader that is in use by this object reader. */
    
    protected SerializationProps getSerializationProperties()
        { return serprops_; }
    
    /** Retrieves the container within which this object reader / array reader is operating or
     null if either none or there is no valid context for such reference.
     
     @return The containing object or null. */
    
    protected abstract Object container();
    
    /** Retrieves the reader (parent context) of this reader as a specific type, where its necessity
     is probable but not guaranteed.  This allows a way to programmatically attempt to obtain
     reader context in a useably typed way.
     
     @return The parent context cast to the requested type.
     
     @param subclass A class that identifies both the type to cast to and the type from which
        to return the cast. */
    
    public <T extends IBaseTypeReader> T parentAs(final Class<T> subclass)
    {
        try
        {
            return subclass.cast(this.parent);
        }
        catch (final ClassCastException e)
        {
            throw new IllegalArgumentException(e);
        }
    }
    
    /* package */ JSONEntReader(final IBaseTypeReader parent, final SerializationProps serprops, final SyntaxDialect enDialect)
    {
        // With no registry, beans are built with their public no-argument constructor.
        this(parent, serprops, enDialect, null, null);
    }

    /* package */ JSONEntReader(final JSONEntReader parent)
    {
        // A child shares its parent's settings, so nested values are built and coerced alike.
        this.parent = parent instanceof IBaseTypeReader ? (IBaseTypeReader) parent : null;
        this.serprops_ = parent.serprops_;
        this.dialect = parent.dialect;
        this.registry = parent.registry;
        this.context = parent.context;
    }
    
    /* package */ JSONEntReader
        (final IBaseTypeReader    parent
        ,final SerializationProps props
        ,final SyntaxDialect      enDialect
        ,final ObjectFactoryRegistry      registry
        ,final IResourceContext   context)
    {
        this.parent = parent;
        this.serprops_ = props;
        this.dialect = enDialect;
        this.registry = registry;
        this.context = context;
    }

    protected void propagate(final IArrayReader reader, final java.util.Collection<?> col)
    {
        // The element type comes from the compiled descriptor of the collection's class. Without a
        // generic container descriptor, Object is used with no type arguments.
        @SuppressWarnings("unchecked")
        final Class<? extends java.util.Collection<?>> clsCol = (Class<? extends java.util.Collection<?>>)col.getClass();
        final SerializationProps.CompiledDescriptor descriptor = serprops_.getCompiledDescriptor(clsCol);

        if (descriptor instanceof SerializationProps.GenericContainerCompiledDescriptor)
        {
            final SerializationProps.GenericContainerCompiledDescriptor genericDesc = (SerializationProps.GenericContainerCompiledDescriptor)descriptor;
            
            @SuppressWarnings("unchecked")
            final java.util.Collection<Object> rawcol = (java.util.Collection<Object>)col;
            
            reader.applyTo(rawcol, genericDesc.valuetype, genericDesc.valuetypespecializedtypeargs);
        }
        else
        {
            @SuppressWarnings("unchecked")
            final java.util.Collection<Object> rawcol = (java.util.Collection<Object>)col;
            reader.applyTo(rawcol, Object.class, null);
        }
    }
    
    protected void propagate(final IMapReader reader, final Map<String,?> map)
    {
        @SuppressWarnings("unchecked")
        final Class<? extends Map<String,?>> clsMap = (Class<? extends Map<String,?>>)map.getClass();
        final SerializationProps.CompiledDescriptor descriptor = serprops_.getCompiledDescriptor(clsMap);

        if (descriptor instanceof SerializationProps.GenericContainerCompiledDescriptor)
        {
            final SerializationProps.GenericContainerCompiledDescriptor genericDesc = (SerializationProps.GenericContainerCompiledDescriptor)descriptor;
            
            @SuppressWarnings("unchecked")
            final Map<String,Object> rawmap = (Map<String,Object>)map;
            
            reader.applyTo(rawmap, genericDesc.valuetype, genericDesc.valuetypespecializedtypeargs);
        }
        else
        {
            @SuppressWarnings("unchecked")
            final Map<String,Object> rawmap = (Map<String,Object>)map;
            reader.applyTo(rawmap, Object.class, null);
        }
    }
    
    protected void propagate(final IObjectReader reader, final Object bean)
        throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, IntrospectionException
    {
        // Names resolve in this order: custom serialization properties, then bean properties, then
        // public fields. The first match wins, so a custom name shadows a property or field with
        // the same name.
        final Class<?> clsBean = bean.getClass();
        final SerializationProps.CompiledDescriptor descriptor = serprops_.getCompiledDescriptor(clsBean);
        final PropertyDescriptor[] actual = Introspector.getBeanInfo(clsBean).getPropertyDescriptors();
        final Field[] fields = clsBean.getFields();
        
        // This is checked before any name is read, so nothing is set when there is no compiled
        // descriptor.
        if (descriptor == null)
            throw new IntrospectionException("No exposed properties");

        //  Try to find the property name in the list of custom serialization prop names.
        
        final Iterator<String> itNames = reader.properties();
        while (itNames.hasNext())
        {
            final String sName = itNames.next();
            
            SerializationProps.AbstractPropertyReader desc = null;
            
            for (final SerializationProps.AbstractPropertyReader spd : descriptor.properties)
            {
                if (spd.getPropertyName().equals(sName))
                {
                    desc = spd;
                    break;
                }
            }

            //  Try to find it in the known set of basic POJO properties.
        
            if (desc == null)
                for (final PropertyDescriptor pd : actual)
                {
                    if (pd.getName().equals(sName))
                    {
                        desc = new SerializationProps.BasicProperty(pd);
                        break;
                    }
                }
            
            //  Try to find it amoung the public defined fields.
            
            if (desc == null)
            {
                for (final Field field : fields)
                {
                    if (field.getName().equals(sName))
                    {
                        desc = new SerializationProps.FieldProperty(field);
                        break;
                    }
                }
            }
            
            //  If we have a property descriptor for it, set its value.  Otherwise, ignore it.
            
            if (desc instanceof SerializationProps.AbstractProperty)
            {
                // Unmatched names, readers that are not an AbstractProperty, and immutable
                // properties are skipped silently. A read-only value is never read, so it cannot
                // raise a conversion error.
                final SerializationProps.AbstractProperty abstractProperty = (SerializationProps.AbstractProperty) desc;
                if (abstractProperty.isMutable())
                    abstractProperty.setPropertyValue(bean, reader.getValueAs(sName, Object.class, desc));
            }
        }
    }
    
    /** A type coercion pathway between the given value and either the given type if non-null or the given
     serialization target property.  If the parameter type is null, the source value is generally regarded
     as already correct and returned without change.  If a suitable internal type cannot be found that will
     hold the value, an exception is thrown. */

    protected final Object toNativeType
        (final Object val
        ,final Class<?> cType
        ,final Type[] generics
        ,final SerializationProps.ProxyProperty proxy
        ,final Object index
        )
    {
        // A Java null and the JSON null sentinel both become null.
        if (val == null || JSONObject.NULL.getClass().isInstance(val))
            return null;
        
        //  For collections, ensure we get back a Java-type and not the underlying
        //  JSON artifact.  This allows the rest of the pipeline to operate pretty
        //  seemlessly because otherwise, all Java collections would have to deal
        //  with JSON ones, which would be messy.
        
        if (val instanceof JSONArray && cType != null && cType.isAssignableFrom(List.class))
        {
            // A JSON array becomes a list only for targets that accept a List, such as Collection
            // or Object. The elements get no target class, only the same generics.
            return new ArrayListExt(new FilteredCollection<Object, Object>(new JSONListIterator(val))
            {
                @Override protected Object form(final Object obj)
                {
                    return toNativeType(obj, null, generics, null, null);
                }
            }.iterator());
        }
        else if (val instanceof JSONObject)
        {
            if (cType != null)
            {
                if (cType.isAssignableFrom(Map.class))
                {
                    final Map<String,Object> map = new HashMap<String,Object>();
                    final JSONObject jsobj = (JSONObject)val;
                    final Iterator<?> it = jsobj.keys();
                    while (it.hasNext())
                    {
                        final String key = (String)it.next();
                        // The key serves as the index in mismatch reports. JSON key order is not
                        // kept.
                        map.put(key, toNativeType(jsobj.opt(key), null, generics, null, key));
                    }
                        
                    return map;
                }
                else if ((cType.isAssignableFrom(List.class) || cType.isArray()) && proxy != null && proxy.dialect == dialect)
                {
                    // In this reader's dialect, a list or array is an object that holds its items
                    // under proxy.name. For example, {"item":[1,2]} with the name "item" gives
                    // [1,2]. A list is returned even for array targets.
                    try
                    {
                        final JSONObject jsobj = (JSONObject)val;
                        // An empty object gives an empty list. A non-empty object that lacks
                        // proxy.name throws IllegalArgumentException.
                        if (jsobj.length() > 0)
                        {
                            return new ArrayListExt(new FilteredCollection<Object, Object>(new JSONListIterator(jsobj.get(proxy.name)))
                            {
                                @Override protected Object form(final Object obj)
                                {
                                    return toNativeType(obj, null, generics, null, null);
                                }
                            }.iterator());
                        }
                        else
                            return Collections.emptyList();
                    }
                    catch (final JSONException e)
                    {
                        throw new IllegalArgumentException(e);
                    }
                }
            }
            
            // With one generic argument and a target that does not accept List, the object is
            // built as that argument. A parameterized argument, such as Map<String,Integer>, is
            // read as its raw class with its own type arguments.
            if (generics != null && generics.length == 1 && (cType == null || !cType.isAssignableFrom(List.class)))
            {
                if (generics[0] instanceof ParameterizedType)
                    return toNativeType(val, (Class<?>)((ParameterizedType)generics[0]).getRawType(),
                        ((ParameterizedType)generics[0]).getActualTypeArguments(), null, index);
                final Class<?> cUnderlyingType = (Class<?>)generics[0];
                try
                {
                    return descendPOJO((JSONObject) val, cUnderlyingType);
                }
                catch (final InstantiationException e)
                {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        
        if (cType != null && val != null)
        {
            // This is measured before any conversion: empty input that matches no rule below
            // yields null, not a mismatch.
            final boolean bValEmpty = this.isEmpty(val);
            final Class<?> cVal = val.getClass();
            
            // Values that are already acceptable pass unchanged, such as an Integer for a Number
            // target.
            if (cType.isAssignableFrom(cVal))
                return val;
            else if (cType.isEnum() && val instanceof String)
            {
                final String sVal = (String)val;
                // An empty string means no constant. Other strings must name a constant exactly,
                // or Enum.valueOf throws.
                if (sVal.isEmpty())
                    return null;
                
                @SuppressWarnings("unchecked")
                final Enum result = Enum.valueOf((Class<Enum>)cType, sVal);
                return result;
            }
            else if (cType.isAssignableFrom(Date.class))
            {
                // Numbers are epoch milliseconds, so 1000 is one second after the epoch.
                if (val instanceof Number)
                    return new Date(((Number)val).longValue());
                else if (val instanceof String)
                {
                    final String sVal = (String)val;
                    // Formats are tried in list order and the first success wins. DateFormat.parse
                    // may ignore trailing text, so an earlier format can claim input meant for a
                    // later one. Strings that no format parses end in a mismatch.
                    
                    //  Try each known date format in turn until one of them parses.
                    
                    for (final DateFormat df : DateFormats.list)
                    {
                        try
                        {
                            return df.parse(sVal);
                        }
                        catch (final ParseException e)
                        {
                        }
                    }
                }
            }
            else if (cType.isAssignableFrom(Boolean.class) || cType == boolean.class)
            {
                // A number with a non-zero integer part is true, so 0.5 is false. Strings never
                // fail: only "true" in any case is true, while "1", "yes" and "" are false.
                if (val instanceof Number)
                    return new Boolean(((Number)val).intValue() != 0);
                else if (val instanceof String)
                {
                    return Boolean.parseBoolean((String)val);
                }
                else if (val instanceof Boolean)
                    return val;
            }
            else if (cType.isAssignableFrom(String.class) && (val instanceof String || cVal.isPrimitive() || primitiveForm(cVal) != null))
            {
                // Boxed primitives become their text, so Integer 42 gives "42".
                return val.toString();
            }
            else if ((cType.isAssignableFrom(Character.class) || cType.isAssignableFrom(char.class)) && val instanceof String && ((String)val).length() == 1)
            {
                return ((String)val).charAt(0);
            }
            else if (cVal.isPrimitive() || cType.isPrimitive())
            {
                // Compatibility between primitive and boxed forms is left to TypeCompat, and a
                // refusal ends in a mismatch.
                if (TypeCompat.isAssignableFrom(cType, cVal))
                    return val;
            }
            else if (cType.isAssignableFrom(Integer.class) && cVal.isAssignableFrom(Long.class))
            {
                // Narrowing happens only when TypeCompat accepts the value; otherwise the result
                // is a mismatch.
                if (TypeCompat.isAssignableFromLong(cType, (Long)val))
                    return ((Long)val).intValue();
            }
            else if (cType.isAssignableFrom(Long.class) && cVal.isAssignableFrom(Integer.class))
            {
                // Widening an Integer to a Long always succeeds.
                return Long.valueOf(((Integer)val).longValue());
            }
            else if (!cType.isPrimitive() && !String.class.isAssignableFrom(cType))
            {
                try
                {
                    // Empty input gives an empty HashMap, an ArrayList, a zero-length array, or a
                    // bean built from an empty object.
                    if (bValEmpty)
                    {
                        if (cType.isAssignableFrom(Map.class))
                            return new HashMap<String,Object>();
                        else if (cType.isAssignableFrom(List.class))
                            return new ArrayList<Object>();
                        else if (cType.isArray())
                            return Array.newInstance(cType.getComponentType(), 0);
                        else
                            return spawnPOJO(cType, new JSONObject());
                    }
                    else if (val instanceof JSONObject)
                    {
                        return descendPOJO((JSONObject) val, cType);
                    }
                }
                catch (final InstantiationException e)
                {
                }
                catch (final IllegalAccessException e)
                {
                    throw new IllegalArgumentException(e);
                }
            }

            // This is reached when no rule converted the value, including after a swallowed
            // InstantiationException.
            if (bValEmpty)
                return null;

            // The container and the index, which is a map key or null, locate the failing value.
            throw new TypeMismatchException(container(), index, val, cType);
        }
        else
            return val;
    }

    /** Implements the IObjectFactory interface in the simplest possible way using a simple newInstance
     call on a given class. */
    
    private final static class DefaultObjectFactory implements IObjectFactory
    {
        /**
         * Every type counts as instantiable. Creation needs a public no-argument constructor, so
         * array classes and interfaces throw InstantiationException.
         */
        @Override public boolean isInstantiable(final Class<?> type, final Object container, final IObjectReader objr)
            { return true; }

        @Override public Object createObject(final Class<?> type, final Object container, final IObjectReader objr)
            throws InstantiationException, IllegalAccessException
        {
            return type.newInstance();
        }

        @Override public boolean isInstantiable(final Class<?> type, final Object container, final IArrayReader arrr)
            { return true; }

        @Override public Object createArray(final Class<?> type, final Object container, final IArrayReader arrr)
            throws InstantiationException, IllegalAccessException
        {
            return type.newInstance();
        }
    }
    
    /** Provides object factories by instantiating the requested factory class, or null if that fails. */
    
    private final static class DefaultResourceContext implements IResourceContext
    {
        @Override
        public IObjectFactory acquireObjectFactory(Class<IObjectFactory> cFactory) {
            try {
                // A failure yields null rather than an exception, so callers must handle a null
                // factory.
                return cFactory.newInstance();
            } catch (final InstantiationException e) {
                return null;
            } catch (final IllegalAccessException e) {
                return null;
            }
        }
    }
    
    /** Determines whether or not the given JSON property has empty content (zero length).  This is useful
     because empty JSON strings shouldn't be converted to any of the native equivalents of fundamental or
     proxy types. */
    
    private boolean isEmpty(final Object val)
    {
        // Only zero length counts, so a string of spaces is not empty.
        return
        (
            (val instanceof JSONObject && ((JSONObject)val).length() == 0) ||
            (val instanceof JSONArray && ((JSONArray)val).length() == 0) ||
            (val instanceof String && ((String)val).isEmpty())
        );
    }
    
    /** Attempts to obtain a POJO using a JSON representation of it.  If no object factory registry was
     specified to create Java objects, the default process is to call newInstance on the given class.
     Otherwise, the registry is asked to instantiate it.  The new object is then populated from the
     JSON properties. */
    
    private Object descendPOJO(final JSONObject jsobj, final Class<?> cUnderlyingType) throws InstantiationException
    {
        try
        {
            // The object is built first, then filled from the same JSON. Reflection failures
            // become IllegalArgumentException, while InstantiationException reaches the caller.
            final Object newObj = spawnPOJO(cUnderlyingType, jsobj);
            propagate(new JSONObjectReader(this, jsobj, newObj), newObj);
            return newObj;
        }
        catch (final IllegalAccessException e)
        {
            throw new IllegalArgumentException(e);
        }
        catch (final InvocationTargetException e)
        {
            throw new IllegalArgumentException(e);
        }
        catch (final IntrospectionException e)
        {
            throw new IllegalArgumentException(e);
        }
    }
    
    /** Creates a new empty POJO instance using the host object registry or default if none. */
    
    private Object spawnPOJO(final Class<?> cUnderlyingType, final JSONObject jsobj)
        throws InstantiationException, IllegalAccessException
    {
        // Otherwise the registry gets the container, a reader over the JSON with no bean yet, and
        // the context, which may be null.
        return registry == null ? cUnderlyingType.newInstance() :
            registry.instantiate(cUnderlyingType, container(), new JSONObjectReader(this, jsobj, null), context);     
    }

    /** Maps the given class to a primitive class whose raw value is the same as the given conventional form. */
    
    final static Class<?> primitiveForm(final Class<?> cVal)
    {
        // Integer gives int, and any class that is not boxed, such as String, gives null.
        if (Boolean.class.isAssignableFrom(cVal))
            return boolean.class;
        else if (Character.class.isAssignableFrom(cVal))
            return char.class;
        else if (Byte.class.isAssignableFrom(cVal))
            return byte.class;
        else if (Short.class.isAssignableFrom(cVal))
            return short.class;
        else if (Integer.class.isAssignableFrom(cVal))
            return int.class;
        else if (Long.class.isAssignableFrom(cVal))
            return long.class;
        else if (Float.class.isAssignableFrom(cVal))
            return float.class;
        else if (Double.class.isAssignableFrom(cVal))
            return double.class;
        
        return null;
    }
    
    /** The syntax dialect in use by this reader. */
    
    protected final SyntaxDialect dialect;
    
    /** Type serialization bundle */
    
    private final SerializationProps serprops_;
    
    /** The factory registry that handles object construction. */
    
    private final ObjectFactoryRegistry registry;
    
    /** The provider of various resources necessary for binding processes. */
    
    private final IResourceContext context;
    
    /**
     * This is null at top level, or when the parent given to the copy constructor is not an
     * IBaseTypeReader.
     */
    private final IBaseTypeReader parent;
}
