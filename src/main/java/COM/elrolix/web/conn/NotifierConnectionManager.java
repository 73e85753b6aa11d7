/*
 * A connection pool for notification sessions, kept as a servlet-context singleton. The static
 * createSingleton builds the base config with a null credential, which the config turns into an
 * empty one, and acquireInstance looks that singleton up again. getNotMan chooses by the current
 * FMEServerUser: with no user it takes the context-level connection, and with one it derives a
 * config carrying the user's credential and binds the connection to the HTTP session.
 */
package COM.elrolix.web.conn;

import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.webservices.security.FMEServerUser;

import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class NotifierConnectionManager extends
        AbstractConnectionPool<NotifierConnectionInstance, NotifierConnectionConfig> {
    protected NotifierConnectionManager(NotifierConnectionConfig basecfg, long nTestTimeout, long nThreadTimeout) {
        super(basecfg, nTestTimeout, nThreadTimeout);
    }

    public static NotifierConnectionManager createSingleton(ServletContext sc, String sHost, int nPort,
            long nTestTimeout, long nThreadTimeout, String sClientID, Locale locale, String failoverServerNames, String sResourceFilePaths) {
        return createSingleton(sc, NotifierConnectionManager.class, null, new NotifierConnectionManager(
                new NotifierConnectionConfig(sHost, nPort, null, sClientID, locale, failoverServerNames, sResourceFilePaths), nTestTimeout, nThreadTimeout));
    }

    public static NotifierConnectionManager acquireInstance(ServletContext sc) {
        return getSingleton(sc, NotifierConnectionManager.class, null);
    }

    public static IFMENotificationManager getNotMan(HttpServletRequest request, HttpServlet serv)
            throws ConnectionException {
        // getSession() creates a session if none exists, so the user lookup always has a session
        // to read.
        HttpSession sess = request.getSession();
        NotifierConnectionManager conman = acquireInstance(serv.getServletContext());
        FMEServerUser user = FMEServerUser.getCurrentUser(sess);
        if (user == null) {
            return conman.acquireConnection(serv.getServletContext()).getNotMan();
        } else {
            return conman.acquireConnection(sess, conman.getBaseConfig().createNew(user.getCredential())).getNotMan();
        }
    }
    
    @Override   
    public void destroySessionPool(HttpSession usersess) {
        super.destroySessionPool(usersess);
    }
}
