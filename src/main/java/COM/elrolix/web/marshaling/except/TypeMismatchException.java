package COM.elrolix.web.marshaling.except;

/**
 * A value read from a request fits no form of the type it must take.
 */
public class TypeMismatchException extends IllegalArgumentException
{
    private static final long serialVersionUID = -3279316744839125826L;

    public TypeMismatchException(final Object container, final Object index, final Object value, final Class<?> type)
    {
        super("Value \"" + value + "\" at " + index + " in "
                + (container == null ? "the request" : container.getClass().getName()) + " is not a " + type.getName());
    }
}
