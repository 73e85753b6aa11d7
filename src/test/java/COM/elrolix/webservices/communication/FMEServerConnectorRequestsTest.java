/*
 * Sends requests through an FMEServerConnector that shares a FMEServerTCPIPChannelPool and checks
 * the reply strings. Each reply is SUCCESS or ERROR, then a NUL character, then the reply text.
 * Each test gets a fresh pool and admin connector, built before it and closed after it. Null
 * arguments must be refused with the message Null Parameters.
 */
package COM.elrolix.webservices.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerResourceHelper;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FMEServerConnectorRequestsTest {
	FMEServerTCPIPChannelPool pool;
	FMEServerConnector admin;

	@Before
	public void connect() throws Exception {
		// Set before the connector is built, because constructing a connector already connects, as
		// the last test shows with a failing constructor.
		System.setProperty("fmeserver.standin", "src/test/resources/fmeserver-standin.txt");
		pool = new FMEServerTCPIPChannelPool(60, new FMEServerResourceHelper());
		admin = new FMEServerConnector(pool, FMEServer.createServerSession().createServerConnectionInfo("127.0.0.1", 7071, "admin", "adminpw"),
				new HashMap<String, String>());
	}

	@After
	public void disconnect() {
		// Disconnects the admin connector first, then stops the pool's cleanup thread.
		admin.disconnect();
		pool.stopCleanUpThread();
	}

	/**
	 * Passes only when the request throws FMEWebServiceException with the message Null Parameters;
	 * a reply fails the test, and any other exception propagates.
	 */
	static void refused(Callable<String> request) throws Exception {
		try {
			request.call();
			fail();
		} catch (FMEWebServiceException e) {
			assertEquals("Null Parameters", e.getMessage());
		}
	}

	@Test
	public void resourceExistsNeedsEveryName() throws Exception {
		refused(() -> admin.resourceExists("Samples", "austinDownload.fmw", null));
		assertTrue(admin.resourceExists("Samples", "austinDownload.fmw", "data.zip").startsWith("SUCCESS"));
	}

	@Test
	public void requestsAreBuiltFromTheirArgumentsAndAnswered() throws Exception {
		// Each reply echoes the request element with its arguments as PARAM elements, traced in
		// full here for jobID 42.
		assertEquals("SUCCESS\0<GET_JOB_RESULT_STRING><PARAM name=\"jobID\">42</PARAM></GET_JOB_RESULT_STRING>", admin.getJobResult("42"));
		assertTrue(admin.abortJob("42").startsWith("SUCCESS\0<ABORT_JOB_REQUEST><PARAM name=\"jobID\">42</PARAM>"));
		assertTrue(admin.repositoryExists("Samples").endsWith("<RESULT>true</RESULT></REP_REPOSITORYEXISTS>"));
		// R&D is escaped once as XML and again where the repository element sits escaped inside
		// the request, giving R&amp;amp;D; the null description becomes empty.
		assertTrue(admin.addRepository("R&D", null).contains("REPOSITORY name=&quot;R&amp;amp;D&quot; description=&quot;&quot;"));
		// The second argument is split on [delim] into the name a and the value 1.
		assertTrue(admin.getWorkspaces("Samples", "a[delim]1").contains("<PARAM name=\"a\">1</PARAM><RESULT>austinDownload.fmw</RESULT>"));
		assertTrue(admin.getWorkspace("Samples", "austinDownload.fmw").endsWith("<RESULT>FORMAT</RESULT><RESULT>COORDSYS</RESULT><RESULT>CLIP_AREA</RESULT></REP_GET_WORKSPACEVIEW>"));
		assertTrue(admin.serviceExists("fmedatadownload").endsWith("<RESULT>true</RESULT></REP_SERVICEEXISTS>"));
		assertTrue(admin.addService("svc", "Svc", null, "/svc", "Y", "Y", "N", "N", "N").contains("url_pattern=&quot;/svc&quot;"));
		assertTrue(admin.getResourceView("Samples", "austinDownload.fmw", "data.zip").contains("<PARAM name=\"resourceName\">data.zip</PARAM>"));
		// An unknown repository comes back as an ERROR reply, not as an exception.
		assertEquals("ERROR\0REP_GET_WORKSPACEVIEW: No repository Nope", admin.getWorkspace("Nope", "x.fmw"));
		refused(() -> admin.getWorkspace("Samples", null));
		refused(() -> admin.addService("svc", null, null, "/svc", "Y", "Y", "N", "N", "N"));
		refused(() -> admin.getResourceView("Samples", null, "data.zip"));
		refused(() -> admin.abortJob(null));
		// Not every null is refused: a null second argument to addRepository and a null third to
		// addService pass above, while these nulls are refused.
		refused(() -> admin.addUserToken("author", "t0k", null, "60"));
	}

	@Test
	public void userTokensAndSessionInit() throws Exception {
		assertTrue(admin.addUserToken("author", "t0k", "127.0.0.1", "60").startsWith("SUCCESS"));
		try {
			assertTrue(admin.userTokenExists("author").endsWith("<RESULT>true</RESULT></SEC_USERTOKEN_EXISTS>"));
			assertTrue(admin.getUserToken("author").endsWith("<RESULT>t0k</RESULT></SEC_GET_USERTOKEN>"));
			assertTrue(admin.hasUserTokenExpired("author").endsWith("<RESULT>false</RESULT></SEC_USERTOKEN_EXPIRED>"));
			// A second token for a user who already has one gets an ERROR reply.
			assertTrue(admin.addUserToken("author", "t1k", "127.0.0.1", "60").startsWith("ERROR\0SEC_ADD_USERTOKEN: A user token exists"));
			// This connector signs in with the token as user name and the client address given
			// when the token was added.
			FMEServerConnector author = new FMEServerConnector(pool, FMEServer.createServerSession().createServerConnectionInfo("127.0.0.1", 7071, "t0k",
					Collections.singletonMap("CLIENT_ADDRESS", "127.0.0.1")), new HashMap<String, String>());
			assertTrue(author.sessionInit("t0k", "TOKEN").endsWith("<RESULT>author</RESULT></SERVER_SESSION_INIT>"));
			// USERID_PASSWORD takes a user and password joined by a colon, and a wrong password
			// gives an ERROR reply. A value without a colon or an unknown type throws
			// FMEWebServiceException.
			assertTrue(author.sessionInit("admin:adminpw", "USERID_PASSWORD").endsWith("<RESULT>admin</RESULT></SERVER_SESSION_INIT>"));
			assertEquals("ERROR\0SERVER_SESSION_INIT: Wrong user name or password", author.sessionInit("admin:x", "USERID_PASSWORD"));
			for (String[] bad : new String[][] { { "admin", "USERID_PASSWORD" }, { "admin:adminpw", "KERBEROS" } }) {
				try {
					author.sessionInit(bad[0], bad[1]);
					fail();
				} catch (FMEWebServiceException e) {
					// refused
				}
			}
			author.disconnect();
		} finally {
			// Removing the token in finally keeps it from surviving a failed assertion into later
			// tests.
			assertTrue(admin.removeUserToken("author").startsWith("SUCCESS"));
		}
		assertTrue(admin.userTokenExists("author").endsWith("<RESULT>false</RESULT></SEC_USERTOKEN_EXISTS>"));
		// Once the token is removed, a new connector on the same pool must fail with
		// AUTHENTICATION rather than reuse the channel the author connector had.
		try {
			new FMEServerConnector(pool, FMEServer.createServerSession().createServerConnectionInfo("127.0.0.1", 7071, "t0k",
					Collections.singletonMap("CLIENT_ADDRESS", "127.0.0.1")), new HashMap<String, String>());
			fail("a pooled channel that cannot be opened again is not handed out");
		} catch (FMEServerException e) {
			assertEquals(FMEServerException.FMEServerExceptionType.AUTHENTICATION, e.getExceptionType());
		}
	}
}
