/*
 * Checks FMEServerConnectionMgr's session pooling. With a positive setting, checked-in sessions
 * come back by type on the next check-out. After shutdown, without a pool, or with a setting of 0,
 * a checked-in session is disconnected and the next check-out connects anew.
 */
package COM.elrolix.webservices.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.webservices.communication.FMEServerConnectionMgr.SessionType;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class FMEServerConnectionMgrTest {
	/**
	 * An empty directives map shared by every check-out.
	 */
	static final Map<String, String> DIRECTIVES = new HashMap<String, String>();

	@BeforeClass
	public static void standIn() {
		// Set once before any session in this class is created.
		System.setProperty("fmeserver.standin", "src/test/resources/fmeserver-standin.txt");
	}

	static IFMEServerConnectionInfo info(String user, String password) {
		return FMEServer.createServerSession().createServerConnectionInfo("127.0.0.1", 7071, user, password);
	}

	/**
	 * Probes the session with a property request and reads an FMEServerException as disconnected.
	 */
	static boolean connected(IFMEServerSession session) {
		try {
			session.getProperty("SESSION_PROP_ISALIVE");
			return true;
		} catch (FMEServerException e) {
			return false;
		}
	}

	@Test
	public void pooledSessionsComeBackByType() throws Exception {
		FMEServerConnectionMgr mgr = new FMEServerConnectionMgr(60);
		Map<SessionType, IFMEServerSession> checkedIn = new HashMap<SessionType, IFMEServerSession>();
		// Checks in one session of each SessionType before any second check-out, so the next loop
		// can expect the very same instance for each type.
		for (SessionType type : SessionType.values()) {
			IFMEServerSession session = mgr.checkOut(type, info("admin", "adminpw"), DIRECTIVES);
			mgr.checkIn(type, session);
			checkedIn.put(type, session);
		}
		for (SessionType type : SessionType.values()) {
			IFMEServerSession session = mgr.checkOut(type, info("admin", "adminpw"), DIRECTIVES);
			assertSame(type.name(), checkedIn.get(type), session);
			assertEquals(true, connected(session));
		}
		IFMEServerSession session = mgr.checkOut(SessionType.CORE, info("admin", "adminpw"), DIRECTIVES);
		// Shutdown falls between check-out and check-in, so the session is disconnected instead of
		// pooled, and the next check-out yields a different one.
		mgr.shutdown();
		mgr.checkIn(SessionType.CORE, session);
		assertEquals("after shutdown a checked-in session is disconnected", false, connected(session));
		assertNotSame(session, mgr.checkOut(SessionType.CORE, info("admin", "adminpw"), DIRECTIVES));
	}

	@Test
	public void withoutPoolingEachCheckOutConnectsAnew() throws Exception {
		// Both the no-argument constructor and a setting of 0 are expected to skip pooling.
		for (FMEServerConnectionMgr mgr : new FMEServerConnectionMgr[] { new FMEServerConnectionMgr(), new FMEServerConnectionMgr(0) }) {
			IFMEServerSession session = mgr.checkOut(SessionType.SCHEDULER, info("admin", "adminpw"), DIRECTIVES);
			assertEquals("admin", session.getIdentity().getID());
			mgr.checkIn(SessionType.SCHEDULER, session);
			assertEquals(false, connected(session));
			assertNotSame(session, mgr.checkOut(SessionType.SCHEDULER, info("admin", "adminpw"), DIRECTIVES));
			try {
				// A wrong password must surface as an FMEServerException of type AUTHENTICATION.
				mgr.checkOut(SessionType.CORE, info("admin", "wrong"), DIRECTIVES);
				fail();
			} catch (FMEServerException e) {
				assertEquals(FMEServerException.FMEServerExceptionType.AUTHENTICATION, e.getExceptionType());
			}
		}
	}
}
