/*
 * Immutable service settings read once from a Properties object: server address, security mode and
 * defaults, failover names, logging, locale and a resource bundle. Subclasses supply the bundle's
 * base name. A malformed port, mode or locale makes the constructor throw.
 */
package COM.elrolix.webservices.utility;

import COM.elrolix.utility.i18n.FMEResourceManager;
import COM.elrolix.utility.i18n.FMEResourceUtil;
import COM.elrolix.utility.i18n.IFMEResourceBundle;

import java.io.Serializable;
import java.util.Locale;
import java.util.Properties;

public abstract class GenericServiceProperties implements Serializable, IFMEDownloadServiceConstants {
    /**
     * SECURITY_MODE must match these names exactly, because valueOf is case-sensitive.
     */
    public static enum SecurityMode { HTTP_BASIC, TOKEN }

    public static class LogProps implements Serializable {
        private static final long serialVersionUID = 2921921450875454542L;
        public final String name;
        public final String configpath;

        /**
         * Either field is null when its key is absent.
         */
        private LogProps(Properties props) {
            this.name = props.getProperty("LOG_FILE_NAME");
            this.configpath = props.getProperty("LOG_CONFIG_PATH");
        }
    }

    private static final long serialVersionUID = -2099436769807175832L;

    public final String host;
    public final int port;
    public final String resources;

    public final SecurityMode secmode;

    public final String sec_client_id;
    public final String sec_default_user;
    public final String sec_default_pass;

    public final String failoverServerNames;

    public final IFMEResourceBundle resBundle;
    public final boolean security;

    public final String locale;
    public final LogProps log;

    protected GenericServiceProperties(Properties props, String sRsrcBaseName) {
        host = props.getProperty("SERVER_NAME");
        // The port defaults to 7071, and a non-numeric value throws NumberFormatException.
        port = Integer.parseInt(props.getProperty("SERVER_PORT", "7071"));
        resources = props.getProperty("RESOURCE_PATH");

        // An unknown or lowercase value such as "token" throws IllegalArgumentException.
        secmode    = SecurityMode.valueOf(props.getProperty("SECURITY_MODE", "HTTP_BASIC"));
        log        = new LogProps(props);
        sec_client_id = props.getProperty("SECURITY_CLIENT_ID");
        // The default user and password fall back to "", while the client id and failover names
        // stay null when absent.
        sec_default_user = props.getProperty("DEFAULT_USER_ID", "");
        sec_default_pass = props.getProperty("DEFAULT_PASSWORD", "");
        failoverServerNames = props.getProperty("FAILOVER_SERVER_NAME");
        // Only "true", in any case, enables security; a missing or other value gives false.
        security = Boolean.parseBoolean(props.getProperty("ENABLE_SECURITY", "false"));

        // The same Locale sets the locale string and selects the bundle, which is loaded from the
        // resources path read earlier in this constructor.
        Locale locale = FMEResourceUtil.getFMELocale(props.getProperty("LOCALE_CONFIG_PATH"));
        this.locale   = locale.toString();
        resBundle     = FMEResourceManager.getResourceBundle(locale, sRsrcBaseName, resources);
    }
}
