package COM.elrolix.utility.string;

/**
 * String helpers.
 */
public final class StringUtil
{
    private StringUtil() {}

    /** The string forms of the values, separated by cSeparator. */
    public static String join(char cSeparator, Object... values)
    {
        final StringBuilder sb = new StringBuilder();
        for (int c = 0; c < values.length; c++)
        {
            if (c > 0) sb.append(cSeparator);
            sb.append(values[c]);
        }
        return sb.toString();
    }
}
