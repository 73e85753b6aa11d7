/*
 * Tests the pooling in ConnectionManager against a server configured by the fmeserver.standin
 * system property. Servlet contexts and HTTP sessions are dynamic proxies that keep attributes in
 * a map. It covers one manager per context, session pools keyed by credential, background dropping
 * of failed idle connections, freezing and migrating a session pool, and exceptions typed by
 * cause.
 */
package COM.elrolix.web.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.security.BasicCredential;
import COM.elrolix.webservices.security.Credential;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

public class AbstractConnectionPoolTest {
	/**
	 * Credential that the configured server accepts; "nobody" is rejected.
	 */
	static final BasicCredential ADMIN = new BasicCredential("admin", "adminpw");

	@BeforeClass
	public static void standIn() {
		System.setProperty("fmeserver.standin", "src/test/resources/fmeserver-standin.txt");
	}

	/** A servlet context keeping its attributes in a map, or a session with that ID. */
	static <T> T fake(Class<T> type, final String id) {
		// Keeps setAttribute and getAttribute on a map, answers getId with the given id, and bases
		// hashCode and equals on identity; every other method returns null.
		final Map<Object, Object> attributes = new HashMap<Object, Object>();
		return type.cast(Proxy.newProxyInstance(AbstractConnectionPoolTest.class.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> method.getName().equals("setAttribute") ? attributes.put(args[0], args[1])
						: method.getName().equals("getAttribute") ? attributes.get(args[0])
						: method.getName().equals("getId") ? id : method.getName().equals("hashCode") ? System.identityHashCode(proxy)
						: method.getName().equals("equals") ? proxy == args[0] : null));
	}

	/**
	 * Fixes the host, the name "test" and a null credential; only the port and the two timeouts
	 * vary between tests.
	 */
	static ConnectionManager manager(ServletContext sc, int nPort, long nTestTimeout, long nThreadTimeout) {
		return ConnectionManager.createInstance(sc, "127.0.0.1", nPort, nTestTimeout, nThreadTimeout, "test", (Credential) null, null);
	}

	/**
	 * A ping that throws ConnectionException counts as not alive.
	 */
	static boolean alive(DefaultConnectionInstance conn) {
		try {
			return conn.ping();
		} catch (ConnectionException e) {
			return false;
		}
	}

	@Test
	public void oneManagerPerServletContext() {
		ServletContext sc = fake(ServletContext.class, null);
		// No manager exists for a context before createInstance.
		assertNull(ConnectionManager.acquireInstance(sc));
		ConnectionManager mgr = manager(sc, 7071, 60000, 60000);
		// A second createInstance on the same context returns the first manager.
		assertSame(mgr, manager(sc, 7071, 60000, 60000));
		assertSame(mgr, ConnectionManager.acquireInstance(sc));
		// A manager of another class is not found under this context.
		assertNull(NotifierConnectionManager.acquireInstance(sc));
		assertNotSame(mgr, manager(fake(ServletContext.class, null), 7071, 60000, 60000));
	}

	@Test
	public void idleConnectionsThatFailAreDropped() throws Exception {
		ServletContext sc = fake(ServletContext.class, null);
		// Short timeouts make the background check run quickly.
		ConnectionManager mgr = manager(sc, 7071, 30, 20);
		HttpSession sess = fake(HttpSession.class, "s1");
		DefaultConnectionInstance kept = mgr.acquireConnection(sess, ADMIN);
		DefaultConnectionInstance broken = mgr.acquireConnection(sc);
		broken.getServer().disconnect();
		// Polls up to 50 times at 100 ms, about 5 s, until the context no longer returns the
		// disconnected connection.
		for (int i = 0; i < 50 && mgr.acquireConnection(sc) == broken; i++) {
			Thread.sleep(100);
		}
		DefaultConnectionInstance fresh = mgr.acquireConnection(sc);
		assertNotSame(broken, fresh);
		assertTrue(alive(fresh));
		// The live session connection survives the same check.
		assertSame(kept, mgr.getExistingConnection(sess));
	}

	@Test
	public void sessionPoolsReplaceEquivalentConnectionsAndAreDestroyed() throws Exception {
		ServletContext sc = fake(ServletContext.class, null);
		ConnectionManager mgr = manager(sc, 7071, 60000, 60000);
		HttpSession sess = fake(HttpSession.class, "s1");
		assertNull(mgr.getExistingConnection(sess));
		DefaultConnectionInstance admin = mgr.acquireConnection(sess, ADMIN);
		// An equal credential in a new object returns the same connection.
		assertSame(admin, mgr.acquireConnection(sess, new BasicCredential("admin", "adminpw")));
		// The context's connection is separate from the session's.
		assertNotSame(admin, mgr.acquireConnection(sc));
		// A different user in the same session replaces the admin connection and closes it.
		DefaultConnectionInstance author = mgr.acquireConnection(sess, new BasicCredential("author", "authorpw"));
		assertFalse("the other user's connection to the same server is closed", alive(admin));
		assertSame(author, mgr.getExistingConnection(sess));
		// Destroying closes the session's connection and empties its pool.
		mgr.destroySeverSessions(sess);
		assertFalse(alive(author));
		assertNull(mgr.getExistingConnection(sess));
		DefaultConnectionInstance context = mgr.acquireConnection(sc);
		// The context pool can be destroyed the same way, and the next acquire opens a new
		// connection.
		mgr.destroySeverSessions(sc);
		assertFalse(alive(context));
		assertNotSame(context, mgr.acquireConnection(sc));
	}

	@Test
	public void frozenPoolSurvivesItsSessionAndMigrates() throws Exception {
		ConnectionManager mgr = manager(fake(ServletContext.class, null), 7071, 60000, 60000);
		HttpSession old = fake(HttpSession.class, "old");
		HttpSession next = fake(HttpSession.class, "next");
		DefaultConnectionInstance conn = mgr.acquireConnection(old, ADMIN);
		// Freezing keeps the pool alive through its session's destruction; migrate moves it to the
		// next session and unfreezes.
		mgr.freeze(old);
		assertTrue(mgr.isFrozen());
		mgr.destroySessionPool(old);
		assertTrue(alive(conn));
		mgr.migrate(next);
		assertFalse(mgr.isFrozen());
		assertSame(conn, mgr.getExistingConnection(next));
		assertNull(mgr.getExistingConnection(old));
	}

	@Test
	public void failuresAreTypedByCause() throws Exception {
		ServletContext sc = fake(ServletContext.class, null);
		try {
			// A rejected credential is an AuthenticationFailureException whose cause is a server
			// exception of type AUTHENTICATION.
			manager(sc, 7071, 60000, 60000).acquireConnection(fake(HttpSession.class, "s"), new BasicCredential("nobody", "x"));
			fail();
		} catch (AuthenticationFailureException e) {
			assertEquals(FMEServerException.FMEServerExceptionType.AUTHENTICATION, ((FMEServerException) e.getCause()).getExceptionType());
		}
		try {
			// Nothing answers on port 1, so acquiring fails with a plain ConnectionException
			// carrying this fixed message.
			manager(fake(ServletContext.class, null), 1, 60000, 60000).acquireConnection(sc);
			fail();
		} catch (ConnectionException e) {
			assertFalse(e instanceof AuthenticationFailureException);
			assertEquals("Could not acquire connection on channel ID 1", e.getMessage());
		}
	}
}
