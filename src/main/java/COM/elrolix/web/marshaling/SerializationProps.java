package COM.elrolix.web.marshaling;

import COM.elrolix.webservices.SyntaxDialect;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The properties readers and writers use beyond a type's own bean properties and public fields:
 * constant values added with {@link #addValue}, written with every instance of a class, and
 * proxies, which give the name the items of a collection property or field are wrapped under in
 * the {@link SyntaxDialect#CollectionWrapped} dialect: the item class's name with a lower-case
 * first letter ("item" for a {@code List<Item>}), or "item" where the item class is not known.
 */
public class SerializationProps
{
    private final Map<Class<?>, Map<String, Object>> values_ = new LinkedHashMap<Class<?>, Map<String, Object>>();

    /** Adds a constant property written with every instance of the class and its subclasses. */
    public void addValue(final Class<?> cls, final String sName, final Object value)
    {
        Map<String, Object> map = values_.get(cls);
        if (map == null)
            values_.put(cls, map = new LinkedHashMap<String, Object>());
        map.put(sName, value);
    }

    /**
     * The custom properties of a class. Collections and maps whose class binds their item type get
     * a {@link GenericContainerCompiledDescriptor}. Types without properties of their own
     * (primitives, arrays, enums, text, numbers, booleans, characters and dates) give null.
     */
    public CompiledDescriptor getCompiledDescriptor(final Class<?> cls)
    {
        if (cls.isPrimitive() || cls.isArray() || cls.isEnum() || CharSequence.class.isAssignableFrom(cls)
                || Number.class.isAssignableFrom(cls) || cls == Boolean.class || cls == Character.class
                || Date.class.isAssignableFrom(cls))
            return null;

        final List<AbstractPropertyReader> properties = new ArrayList<AbstractPropertyReader>();
        for (final Map.Entry<Class<?>, Map<String, Object>> ent : values_.entrySet())
            if (ent.getKey().isAssignableFrom(cls))
                for (final Map.Entry<String, Object> val : ent.getValue().entrySet())
                    properties.add(new ValueProperty(val.getKey(), val.getValue()));

        final boolean bMap = Map.class.isAssignableFrom(cls);
        if (bMap || Collection.class.isAssignableFrom(cls))
        {
            final Type valuetype = containerValueType(cls, bMap);
            if (valuetype != null)
                return new GenericContainerCompiledDescriptor(properties, rawClass(valuetype), typeArguments(valuetype));
            return new CompiledDescriptor(properties);
        }

        try
        {
            for (final PropertyDescriptor pd : Introspector.getBeanInfo(cls).getPropertyDescriptors())
                if (pd.getReadMethod() != null && pd.getPropertyType() != null && isCollection(pd.getPropertyType()))
                    properties.add(new ProxyProperty(new BasicProperty(pd), SyntaxDialect.CollectionWrapped));
        }
        catch (final IntrospectionException e)
        {
            throw new IllegalArgumentException(e);
        }
        for (final Field field : cls.getFields())
            if (!Modifier.isStatic(field.getModifiers()) && isCollection(field.getType()))
                properties.add(new ProxyProperty(new FieldProperty(field), SyntaxDialect.CollectionWrapped));
        return new CompiledDescriptor(properties);
    }

    private static boolean isCollection(final Class<?> cls)
    {
        return cls.isArray() || Collection.class.isAssignableFrom(cls);
    }

    /** The item type a collection class, or the value type a map class, binds, or null. */
    private static Type containerValueType(final Class<?> cls, final boolean bMap)
    {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass())
        {
            final List<Type> supers = new ArrayList<Type>(Arrays.asList(c.getGenericInterfaces()));
            supers.add(0, c.getGenericSuperclass());
            for (final Type t : supers)
                if (t instanceof ParameterizedType)
                {
                    final Type[] args = ((ParameterizedType) t).getActualTypeArguments();
                    final Type arg = args[bMap ? args.length - 1 : 0];
                    if (arg instanceof Class || arg instanceof ParameterizedType)
                        return arg;
                }
        }
        return null;
    }

    private static Class<?> rawClass(final Type type)
    {
        if (type instanceof Class)
            return (Class<?>) type;
        if (type instanceof ParameterizedType)
            return rawClass(((ParameterizedType) type).getRawType());
        return Object.class;
    }

    private static Type[] typeArguments(final Type type)
    {
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
    }

    /** The custom properties of one class. */
    public static class CompiledDescriptor
    {
        public final List<AbstractPropertyReader> properties;

        CompiledDescriptor(final List<AbstractPropertyReader> properties)
        {
            this.properties = properties;
        }
    }

    /** The custom properties of a collection or map class that binds its item type. */
    public static class GenericContainerCompiledDescriptor extends CompiledDescriptor
    {
        public final Class<?> valuetype;
        public final Type[] valuetypespecializedtypeargs;

        GenericContainerCompiledDescriptor(final List<AbstractPropertyReader> properties, final Class<?> valuetype, final Type[] args)
        {
            super(properties);
            this.valuetype = valuetype;
            this.valuetypespecializedtypeargs = args;
        }
    }

    /** A named value that can be read from an object. */
    public abstract static class AbstractPropertyReader
    {
        private final String sName_;

        protected AbstractPropertyReader(final String sName)
        {
            sName_ = sName;
        }

        public String getPropertyName()
        {
            return sName_;
        }

        public abstract Object getPropertyValue(Object bean) throws IllegalAccessException, InvocationTargetException;
    }

    /** A property that has a declared type and may be set. */
    public abstract static class AbstractProperty extends AbstractPropertyReader
    {
        protected AbstractProperty(final String sName)
        {
            super(sName);
        }

        public abstract boolean isMutable();

        public abstract void setPropertyValue(Object bean, Object value) throws IllegalAccessException, InvocationTargetException;

        public abstract Class<?> getPropertyType();

        /** The type arguments of the declared type, or null if it has none. */
        public abstract Type[] getTypeArguments();
    }

    /** A bean property reached through its getter and setter. */
    public static class BasicProperty extends AbstractProperty
    {
        private final PropertyDescriptor pd_;

        public BasicProperty(final PropertyDescriptor pd)
        {
            super(pd.getName());
            pd_ = pd;
        }

        @Override public Object getPropertyValue(final Object bean) throws IllegalAccessException, InvocationTargetException
        {
            if (pd_.getReadMethod() == null)
                throw new IllegalAccessException(getPropertyName() + " cannot be read");
            return pd_.getReadMethod().invoke(bean);
        }

        @Override public boolean isMutable()
        {
            return pd_.getWriteMethod() != null;
        }

        @Override public void setPropertyValue(final Object bean, final Object value) throws IllegalAccessException, InvocationTargetException
        {
            pd_.getWriteMethod().invoke(bean, value);
        }

        @Override public Class<?> getPropertyType()
        {
            return pd_.getPropertyType();
        }

        @Override public Type[] getTypeArguments()
        {
            return typeArguments(pd_.getReadMethod() != null ? pd_.getReadMethod().getGenericReturnType()
                    : pd_.getWriteMethod().getGenericParameterTypes()[0]);
        }
    }

    /** A public field. */
    public static class FieldProperty extends AbstractProperty
    {
        private final Field field_;

        public FieldProperty(final Field field)
        {
            super(field.getName());
            field_ = field;
        }

        @Override public Object getPropertyValue(final Object bean) throws IllegalAccessException
        {
            return field_.get(bean);
        }

        @Override public boolean isMutable()
        {
            return !Modifier.isFinal(field_.getModifiers());
        }

        @Override public void setPropertyValue(final Object bean, final Object value) throws IllegalAccessException
        {
            field_.set(bean, value);
        }

        @Override public Class<?> getPropertyType()
        {
            return field_.getType();
        }

        @Override public Type[] getTypeArguments()
        {
            return typeArguments(field_.getGenericType());
        }
    }

    /** A collection property whose items are wrapped under {@link #name} in the {@link #dialect}. */
    public static class ProxyProperty extends AbstractProperty
    {
        public final SyntaxDialect dialect;
        public final String name;
        private final AbstractProperty property_;

        public ProxyProperty(final AbstractProperty property, final SyntaxDialect dialect)
        {
            super(property.getPropertyName());
            property_ = property;
            this.dialect = dialect;
            final Type[] args = property.getTypeArguments();
            final Class<?> cItem = property.getPropertyType().isArray() ? property.getPropertyType().getComponentType()
                    : args != null && args.length == 1 ? rawClass(args[0]) : Object.class;
            name = cItem == Object.class ? "item" : Introspector.decapitalize(cItem.getSimpleName());
        }

        @Override public Object getPropertyValue(final Object bean) throws IllegalAccessException, InvocationTargetException
        {
            return property_.getPropertyValue(bean);
        }

        @Override public boolean isMutable()
        {
            return property_.isMutable();
        }

        @Override public void setPropertyValue(final Object bean, final Object value) throws IllegalAccessException, InvocationTargetException
        {
            property_.setPropertyValue(bean, value);
        }

        @Override public Class<?> getPropertyType()
        {
            return property_.getPropertyType();
        }

        @Override public Type[] getTypeArguments()
        {
            return property_.getTypeArguments();
        }
    }

    /** A constant added with {@link SerializationProps#addValue}; written, never read. */
    private static class ValueProperty extends AbstractPropertyReader
    {
        private final Object value_;

        ValueProperty(final String sName, final Object value)
        {
            super(sName);
            value_ = value;
        }

        @Override public Object getPropertyValue(final Object bean)
        {
            return value_;
        }
    }
}
