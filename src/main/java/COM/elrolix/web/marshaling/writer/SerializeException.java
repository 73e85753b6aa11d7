package COM.elrolix.web.marshaling.writer;

/**
 * A value could not be written out.
 */
public class SerializeException extends Exception
{
    private static final long serialVersionUID = -7307993432425281932L;

    public SerializeException(final Throwable cause)
    {
        super(cause);
    }
}
