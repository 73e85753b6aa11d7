package COM.elrolix.web.conn;

import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.webservices.security.Credential;

import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * A specialized version of {@link AbstractConnectionPool} tailored for {@link DefaultConnectionInstance}.
 * 
 * @see AbstractConnectionPool
 * 
 */
public class ConnectionManager extends AbstractConnectionPool<DefaultConnectionInstance, DefaultServerConfig> {
    /**
     * Private, so instances come only from createInstance.
     */
    private ConnectionManager(DefaultServerConfig config, long nTestTimeout, long nThreadTimeout) {
        super(config, nTestTimeout, nThreadTimeout);
    }

    // ~ Initialization Methods
    // ...........................................................................................................................

    /**
     * Create a new instance of {@link ConnectionManager} in the given servlet context, if it does not already exist
     * takes the active lease on it using the given credential; otherwise returns the existing singleton with the
     * default credential.
     * 
     * @param sc
     *            Servlet context to sort the connection manager into.
     * @param sHost
     *            Host to connect to.
     * @param nPort
     *            Port to connect to.
     * @param nTestTimeout
     *            Maximum idle time on Connections before forcing a test.
     * @param nThreadTimeout
     *            Number of milliseconds between thread iterations.
     * @param sClientID
     *            Client ID string.
     * @param defaultCredential
     *            Credential to instantiate as default (can be null).
     * @param failoverServerNames
     *            Failover server names.
     * @return The newly created instance of {@link ConnectionManager} if one did not exist; otherwise if it exists,
     *         returns the active reference to it.
     */
    public static ConnectionManager createInstance(ServletContext sc, String sHost, int nPort, long nTestTimeout,
            long nThreadTimeout, String sClientID, Credential defaultCredential, String failoverServerNames) {
        // Passes no locale and no resource paths.
        return createInstance(sc, sHost, nPort, nTestTimeout, nThreadTimeout, sClientID, defaultCredential, null, failoverServerNames, null);
    }

    /**
     * Create a new instance of {@link ConnectionManager} in the given servlet context, if it does not already exist
     * takes the active lease on it using the given credential; otherwise returns the existing singleton with the
     * default credential.
     * 
     * @param sc
     *            Servlet context to sort the connection manager into.
     * @param sHost
     *            Host to connect to.
     * @param nPort
     *            Port to connect to.
     * @param nTestTimeout
     *            Maximum idle time on Connections before forcing a test.
     * @param nThreadTimeout
     *            Number of milliseconds between thread iterations.
     * @param sClientID
     *            Client ID string.
     * @param locale
     *            Client locale.
     * @param sResourceFilePaths
     *            Specify resource file path name if it is not default.
     * @return The newly created instance of {@link ConnectionManager} if one did not exist; otherwise if it exists,
     *         returns the active reference to it.
     */    
    public static ConnectionManager createInstance(ServletContext sc, String sHost, int nPort, long nTestTimeout, long nThreadTimeout, String sClientID, Locale locale, String failoverServerNames, String sResourceFilePaths) {
        // Passes no default credential, so the base config carries the empty credential.
        return createInstance(sc, sHost, nPort, nTestTimeout, nThreadTimeout, sClientID, null, locale, failoverServerNames, sResourceFilePaths);
    }

    /**
     * Create a new instance of {@link ConnectionManager} in the given servlet context, if it does not already exist
     * takes the active lease on it using the given credential; otherwise returns the existing singleton with the
     * default credential.
     * 
     * @param sc
     *            Servlet context to sort the connection manager into.
     * @param sHost
     *            Host to connect to.
     * @param nPort
     *            Port to connect to.
     * @param nTestTimeout
     *            Maximum idle time on Connections before forcing a test.
     * @param nThreadTimeout
     *            Number of milliseconds between thread iterations.
     * @param sClientID
     *            Client ID string.
     * @param defaultCredential
     *            Credential to instantiate as default (can be null).
     * @param locale
     *            Client locale.
     * @param sResourceFilePaths
     *            Specify resource file path name if it is not default.
     * @return The newly created instance of {@link ConnectionManager} if one did not exist; otherwise if it exists,
     *         returns the active reference to it.
     */
    public static ConnectionManager createInstance(ServletContext sc, String sHost, int nPort, long nTestTimeout, long nThreadTimeout, String sClientID, Credential defaultCredential, Locale locale, String failoverServerNames, String sResourceFilePaths) {
        // A new manager and config are built on every call, before createSingleton decides which
        // instance is returned. The class and null key must match those used in acquireInstance.
        return createSingleton(sc, ConnectionManager.class, null, new ConnectionManager(new DefaultServerConfig(sHost, nPort, defaultCredential, sClientID, locale, failoverServerNames, sResourceFilePaths),
                nTestTimeout, nThreadTimeout));
    }

    /**
     * Get the existing instance of {@link ConnectionManager} in the the servlet context. If one does not exist,
     * <code>null</code> will be returned.
     * 
     * @param sc
     *            Servlet context to get the connection manager from.
     * @return The reference to the existing instance, if it exists; otherwise <code>null</code>.
     */
    public static ConnectionManager acquireInstance(ServletContext sc) {
        // If this returns null, the static helpers below throw NullPointerException, so
        // createInstance must run for the context first.
        return getSingleton(sc, ConnectionManager.class, null);
    }

    /**
     * Dissociate a specific user session from its connections.
     * 
     * @param usersess
     *            Session of the user to be disassociated from the FME Server.
     */
    public void destroySeverSessions(HttpSession usersess) {
        super.destroySessionPool(usersess);
    }
    
    /**
     * Destroy the session pool kept for the given servlet context.
     * 
     * @param sc
     *            Servlet context whose session pool is destroyed.
     */
    public void destroySeverSessions(ServletContext sc) {
        super.destroySessionPool(sc);
    }

    /**
     * Return an existing or creates a new server connection to the current session.
     * 
     * @param request
     *            Servlet request object.
     * @param ctx
     *            Servlet context
     * @return <code>IFMEServerSession</code> of an existing or new connection instance
     * @throws ConnectionException
     *             Failed to acquire a connection instance.
     */
    public static IFMEServerSession getServer(HttpServletRequest request, ServletContext ctx) throws ConnectionException {
        // getSession() creates an HTTP session if none exists. A connection already held by the
        // session is preferred; otherwise one is acquired against the servlet context.
        DefaultConnectionInstance conn = ConnectionManager.acquireInstance(ctx).getExistingConnection(request.getSession());
        if (conn == null) {
            return ConnectionManager.acquireInstance(ctx).acquireConnection(ctx).getServer();
        } else {
            return conn.getServer();
        }
    }

    /**
     * Return an existing or creates a new <code>IFMERepositoryManaher</code>.
     * 
     * @param request
     *            Servlet request object.
     * @param ctx
     *            Servlet context
     * @return existing or new <code>IFMERepositoryManager</code>.
     * @throws ConnectionException
     */
    public static IFMERepositoryManager getRepoMan(HttpServletRequest request, ServletContext ctx)
            throws ConnectionException {
        // Same lookup order as getServer, returning the repository manager instead; keep the two
        // in step.
        DefaultConnectionInstance conn = ConnectionManager.acquireInstance(ctx).getExistingConnection(
                request.getSession());
        if (conn == null) {
            return ConnectionManager.acquireInstance(ctx).acquireConnection(ctx).getRepoMan();
        } else {
            return conn.getRepoMan();
        }
    }

    /**
     * Return the existing or new <code>IFMEServerSession</code> given a servlet request and a servlet.
     * 
     * @param request
     *            Servlet request object.
     * @param serv
     *            Servlet object.
     * @return Existing or new <code>IFMEServerSession</code>
     * @throws ConnectionException
     */
    public static IFMEServerSession getServer(HttpServletRequest request, HttpServlet serv) throws ConnectionException {
        return getServer(request, serv.getServletContext());
    }

    /**
     * Return an existing or new <code>IFMERepositoryManager</code> given a servlet request and a servlet.
     * 
     * @param request
     *            Servlet request object.
     * @param serv
     *            Servlet object.
     * @return Existing or new <code>IFMERepositoryManager</code>.
     * @throws ConnectionException
     */
    public static IFMERepositoryManager getRepoMan(HttpServletRequest request, HttpServlet serv)
            throws ConnectionException {
        return getRepoMan(request, serv.getServletContext());
    }

    /**
     * Freezes a users connection pool until a release is called. This only effects the session pool thi sis called within.
     * 
     * @param request
     *            {@link HttpServletRequest} of HTTP user to freeze.
     */
    public static void freeze(HttpServletRequest request) {
        // getSession(false) creates no session; without one there is nothing to freeze and the
        // call does nothing.
        HttpSession session = request.getSession(false);
        if (session != null) {
            ServletContext ctx = session.getServletContext();
            ConnectionManager.acquireInstance(ctx).freeze(session);
        }
    }

    /**
     * Instructs the thread to check if it should be frozen.
     * 
     * @param request
     *            {@link HttpServletRequest} of HTTP user to check for freeze.
     */
    public static boolean isFrozen(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        if (session != null) {
            ServletContext ctx = session.getServletContext();
            // The check takes no session, so the answer comes from the manager as a whole, not
            // from this request's session.
            return ConnectionManager.acquireInstance(ctx).isFrozen();
        }
        return false;
    }
    
    

    /**
     * Migrate a user's pool from the current connection pool's ServletContext to the one associated with the given session.
     * 
     * @param request
     *            The <code>HttpServletRequest</code> that is freezing the session.
     * @param session
     *            The <code>HttpSession</code> that is doing a destroy and migrate.
     */
    public static void migrate(HttpServletRequest request, HttpSession session) {
        // The manager is looked up through the given session's context, not the request's.
        ServletContext ctx = session.getServletContext();
        acquireInstance(ctx).migrate(session);
    }

    // ~ Overloaded Parent Methods
    // ...............................................................................................................
    /**
     * Overload to allow custom credentials to be specified beyond the baseline.
     * 
     * @param sess
     *            The session to store the new connection in.
     * @param credential
     *            The credential to instantiate with.
     * 
     * @return The newly created connection instance.
     * 
     * @throws ConnectionException
     *             Something went wrong getting the connection.
     */
    public DefaultConnectionInstance acquireConnection(HttpSession sess, Credential credential)
            throws ConnectionException {
        // Only the credential changes; host, port, client ID, locale, failover names and resource
        // paths are copied from the base config. A null credential becomes the empty credential.
        return super.acquireConnection(sess, getBaseConfig().createNew(credential));
    }
}
