/*
 * Checks over HTTP how ConnectionManager and the notifier, relayer and scheduler managers pick a
 * connection per request. Both servlets run in one Jetty started once for the class, and their
 * init methods create the managers. Sessions are followed through cookies. A session with its own
 * logged-in connection uses it; any other session falls back to the servlet context's connection.
 */
package COM.elrolix.web.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.test.Jetty;
import COM.elrolix.webservices.security.BasicCredential;
import COM.elrolix.webservices.security.Credential;
import COM.elrolix.webservices.security.FMEServerUser;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConnectionManagerTest {
	/**
	 * Shared by both tests and closed after the class.
	 */
	static Jetty jetty;

	/** Opens connections with ConnectionManager: op=login opens one for the user, op=destroy drops the session's. */
	static class ServerApp extends HttpServlet {
		@Override
		public void init() {
			// Runs once per servlet context, so every request finds this manager.
			ConnectionManager.createInstance(getServletContext(), "127.0.0.1", 7071, 60000, 60000, "test", (Credential) null, null);
		}

		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			PrintWriter out = resp.getWriter();
			ConnectionManager mgr = ConnectionManager.acquireInstance(getServletContext());
			try {
				if ("login".equals(req.getParameter("op"))) {
					// The login opens the connection in the request's session under the given user
					// and prints its identity ID.
					DefaultConnectionInstance conn = mgr.acquireConnection(req.getSession(),
							new BasicCredential(req.getParameter("user"), req.getParameter("pw")));
					out.print(conn.getServer().getIdentity().getID());
					return;
				}
				// Gives the session's connection if there is one, otherwise the context's.
				IFMEServerSession server = ConnectionManager.getServer(req, this);
				if ("destroy".equals(req.getParameter("op"))) {
					mgr.destroySeverSessions(req.getSession());
					// The connection fetched before the destroy is now disconnected, so this call
					// throws and the servlet prints FMEServerException.
					server.getProperty("SESSION_PROP_ISALIVE");
				}
				// Prints identity ID@object identity, then whether getRepoMan returns this
				// connection's repository manager.
				out.print(server.getIdentity().getID() + "@" + System.identityHashCode(server) + " "
						+ (ConnectionManager.getRepoMan(req, this) == server.getRepositoryManager()));
			} catch (ConnectionException | FMEServerException e) {
				out.print(e.getClass().getSimpleName());
			}
		}
	}

	/** Answers with the notification, relay and schedule managers for the request; user and pw set the session's user. */
	static class ManagersApp extends HttpServlet {
		@Override
		public void init() {
			NotifierConnectionManager.createSingleton(getServletContext(), "127.0.0.1", 7071, 60000, 60000, "test", null, null, null);
			RelayerConnectionManager.createSingleton(getServletContext(), "127.0.0.1", 7071, 60000, 60000, "test", null, null, null);
			SchedulerConnectionManager.createSingleton(getServletContext(), "127.0.0.1", 7071, 60000, 60000, "test", null, null, null);
		}

		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			// Sets the session's current user before the managers are looked up.
			if (req.getParameter("user") != null) {
				FMEServerUser.setCurrentUser(req.getSession(), new FMEServerUser(req.getParameter("user"), req.getParameter("pw")));
			}
			try {
				// Object identities show whether two requests got the same manager instances.
				resp.getWriter().print(System.identityHashCode(NotifierConnectionManager.getNotMan(req, this)) + " "
						+ System.identityHashCode(RelayerConnectionManager.getRelayMan(req, this)) + " "
						+ System.identityHashCode(SchedulerConnectionManager.getSchedMan(req, this)));
			} catch (ConnectionException e) {
				resp.getWriter().print(e.getClass().getSimpleName());
			}
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// Set before start, because the servlets' init runs then and opens connections.
		System.setProperty("fmeserver.standin", "src/test/resources/fmeserver-standin.txt");
		jetty = new Jetty("/app").servlet(new ServerApp(), "/server").servlet(new ManagersApp(), "/managers").start();
	}

	@AfterClass
	public static void stop() throws Exception {
		jetty.close();
	}

	/** Request in the session of the cookie (null for a new session); returns the cookie and the answer. */
	static String[] get(String cookie, String path) throws Exception {
		// Keeps the previous cookie when the response sets none, so later calls stay in the same
		// session.
		Jetty.Response r = cookie == null ? Jetty.get(jetty.url(path)) : Jetty.get(jetty.url(path), "Cookie", cookie);
		return new String[] { r.cookie() == null ? cookie : r.cookie(), r.body };
	}

	@Test
	public void sessionsKeepTheirOwnServerConnections() throws Exception {
		String[] anon = get(null, "/server");
		// The regex needs an empty ID before @, so the context connection has an empty identity
		// ID.
		assertTrue(anon[1], anon[1].matches("@\\d+ true"));
		String[] a = get(null, "/server?op=login&user=admin&pw=adminpw");
		assertEquals("admin", a[1]);
		String aServer = get(a[0], "/server")[1];
		assertTrue(aServer, aServer.startsWith("admin@") && aServer.endsWith(" true"));
		// The same session gets the same connection object on every request.
		assertEquals(aServer, get(a[0], "/server")[1]);
		String[] b = get(null, "/server?op=login&user=author&pw=authorpw");
		String bServer = get(b[0], "/server")[1];
		assertTrue(bServer, bServer.startsWith("author@"));
		// Another user's login in another session leaves this session's connection unchanged.
		assertEquals(aServer, get(a[0], "/server")[1]);
		assertEquals("without a connection of its own a session uses the context's", anon[1], get(null, "/server")[1]);
		assertEquals("AuthenticationFailureException", get(null, "/server?op=login&user=admin&pw=wrong")[1]);
		// The destroy drops the session's connection, and the servlet's later call on it throws.
		assertEquals("the session's connection is disconnected", "FMEServerException", get(a[0], "/server?op=destroy")[1]);
		// After the destroy, this session falls back to the context's connection.
		assertEquals(anon[1], get(a[0], "/server")[1]);
	}

	@Test
	public void managersUseTheContextOrTheUsersConnection() throws Exception {
		String[] a = get(null, "/managers");
		String[] ids = a[1].split(" ");
		assertEquals(3, ids.length);
		// New sessions share the context's three managers.
		assertEquals(a[1], get(null, "/managers")[1]);
		String[] user = get(a[0], "/managers?user=admin&pw=adminpw");
		for (int i = 0; i < 3; i++) {
			// A session with a user gets three managers of its own, each different from the
			// context's.
			assertNotEquals(ids[i], user[1].split(" ")[i]);
		}
		assertEquals(user[1], get(a[0], "/managers")[1]);
		assertEquals(a[1], get(null, "/managers")[1]);
		// A wrong password for the session's user gives AuthenticationFailureException.
		assertEquals("AuthenticationFailureException", get(a[0], "/managers?user=admin&pw=wrong")[1]);
	}
}
