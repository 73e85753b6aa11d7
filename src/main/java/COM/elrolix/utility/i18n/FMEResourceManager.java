package COM.elrolix.utility.i18n;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Loads message bundles.
 */
public final class FMEResourceManager
{
    private FMEResourceManager() {}

    /**
     * Loads the properties bundle sBaseName for the locale, looking first in the folders of
     * sResourcePath (separated by the path separator; null for none), then on the class path.
     * A bundle that cannot be found throws java.util.MissingResourceException.
     */
    public static IFMEResourceBundle getResourceBundle(Locale locale, String sBaseName, String sResourcePath)
    {
        final List<URL> urls = new ArrayList<URL>();
        if (sResourcePath != null)
        {
            for (String sPath : sResourcePath.split(File.pathSeparator))
            {
                try { urls.add(new File(sPath).toURI().toURL()); }
                catch (MalformedURLException e) { throw new IllegalArgumentException(sPath, e); }
            }
        }
        final ClassLoader loader = new URLClassLoader(urls.toArray(new URL[urls.size()]), FMEResourceManager.class.getClassLoader());
        final ResourceBundle bundle = ResourceBundle.getBundle(sBaseName, locale, loader);
        return new IFMEResourceBundle()
        {
            public String getMessage(int nID, Object... args)
            {
                final MessageFormat format = new MessageFormat(bundle.getString(String.valueOf(nID)), bundle.getLocale());
                return format.format(args);
            }
        };
    }
}
