package COM.elrolix.web.marshaling.reader;

import java.util.Arrays;
import java.util.List;

/**
 * Whether a value can be passed where a primitive type is declared, as reflection unboxes and
 * widens it when a method is invoked or a field is set.
 */
final class TypeCompat
{
    private static final List<Class<?>> kWidening = Arrays.<Class<?>>asList(byte.class, short.class, int.class, long.class, float.class, double.class);

    /** True if a value of class cVal passes for cType, where either may be a primitive type. */
    static boolean isAssignableFrom(final Class<?> cType, final Class<?> cVal)
    {
        final Class<?> cTarget = primitive(cType);
        final Class<?> cSource = primitive(cVal);
        if (cTarget == null || cSource == null)
            return false;
        if (cTarget == cSource)
            return true;
        // A char widens to int and beyond.
        final int iSource = cSource == char.class ? kWidening.indexOf(int.class) : kWidening.indexOf(cSource);
        return iSource >= 0 && kWidening.indexOf(cTarget) >= iSource;
    }

    /** True if the long fits an Integer, the one type this is asked about. */
    static boolean isAssignableFromLong(final Class<?> cType, final Long val)
    {
        return val.longValue() == val.intValue();
    }

    /** The primitive type of a primitive or boxed class, otherwise null. */
    private static Class<?> primitive(final Class<?> cls)
    {
        return cls.isPrimitive() ? cls : JSONEntReader.primitiveForm(cls);
    }

    private TypeCompat()
    {
    }
}
