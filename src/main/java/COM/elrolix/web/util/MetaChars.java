package COM.elrolix.web.util;

import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * Character sets and escaping of metacharacters.
 */
public final class MetaChars
{
    public static final Charset UTF8 = Charset.forName("UTF-8");

    private MetaChars() {}

    /** The string as a double-quoted JavaScript string literal, with quotes, backslashes and
     control characters escaped. */
    public static String makeJSString(String s)
    {
        return JSONObject.quote(s);
    }
}
