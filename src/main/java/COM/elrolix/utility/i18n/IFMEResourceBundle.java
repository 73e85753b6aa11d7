package COM.elrolix.utility.i18n;

/**
 * Messages of one locale, looked up by number.
 */
public interface IFMEResourceBundle
{
    /** The message numbered nID, with {0}, {1}... replaced by the arguments. */
    public String getMessage(int nID, Object... args);
}
