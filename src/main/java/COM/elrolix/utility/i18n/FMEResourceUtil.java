package COM.elrolix.utility.i18n;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

/**
 * Locale helpers.
 */
public final class FMEResourceUtil
{
    private FMEResourceUtil() {}

    /**
     * Reads the locale named in the file at sPath, such as "fr_CA" or "de". A null path, a missing
     * or unreadable file, or an empty one gives the default locale.
     */
    public static Locale getFMELocale(String sPath)
    {
        if (sPath == null) return Locale.getDefault();
        try
        {
            final String sName = FileUtils.readFileToString(new File(sPath), Charset.forName("UTF-8")).trim();
            if (sName.length() == 0) return Locale.getDefault();
            final String[] vs = sName.split("[_-]");
            return new Locale(vs[0], vs.length > 1 ? vs[1] : "", vs.length > 2 ? vs[2] : "");
        }
        catch (IOException e)
        {
            return Locale.getDefault();
        }
    }
}
