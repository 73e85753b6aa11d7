/*
 * Runs ServiceAuthFilter in front of a servlet on an embedded Jetty server and checks Basic mode,
 * token mode and security switched off. StandInFilter authenticates by opening a server session
 * with the credential, storing the user's ID in the request attribute user and closing the
 * session. Service prints that attribute, so the body names whoever the filter let through, or
 * "null" when authentication never ran. An FMEServerException from open propagates out of
 * authenticate, and the tests expect a 401 in that case.
 */
package COM.elrolix.webservices.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.test.Jetty;
import COM.elrolix.test.Jetty.Response;
import COM.elrolix.webservices.security.BasicCredential;
import COM.elrolix.webservices.security.Credential;
import COM.elrolix.webservices.security.FMEServerUser;
import COM.elrolix.webservices.security.TokenCredential;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

public class ServiceAuthFilterTest {

	@BeforeClass
	public static void standIn() {
		System.setProperty("fmeserver.standin", "src/test/resources/fmeserver-standin.txt");
	}

	/** The smallest filter a web service writes: it opens a stand-in session with the credential. */
	static class StandInFilter extends ServiceAuthFilter {
		final SecurityMode mode;
		/**
		 * When false, the filter lets requests through without calling authenticate.
		 */
		final boolean enabled;

		StandInFilter(SecurityMode mode, boolean enabled) {
			this.mode = mode;
			this.enabled = enabled;
		}

		@Override
		protected void authenticate(HttpServletRequest request, Credential credential) throws FMEServerException {
			IFMEServerSession session = open(credential);
			// The request attribute is the only channel to Service, which prints it.
			request.setAttribute("user", session.getIdentity().getID());
			session.disconnect();
		}

		protected SecurityMode getSecurityMode(HttpServletRequest request) {
			return mode;
		}

		protected boolean isSecurityEnabled() {
			return enabled;
		}

		/**
		 * A new user is built on each call; the tests show it is used when a request brings no
		 * credential.
		 */
		protected FMEServerUser getDefaultCredentials() {
			return new FMEServerUser("author", "authorpw");
		}
	}

	static IFMEServerSession open(Credential credential) throws FMEServerException {
		IFMEServerSession session = FMEServer.createServerSession();
		session.init(credential.createConnectionInfo(session, "127.0.0.1", 7071), new HashMap<String, String>());
		return session;
	}

	/** Answers with the user the filter authenticated. */
	static class Service extends HttpServlet {
		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.getWriter().print(req.getAttribute("user"));
		}
	}

	static Jetty start(ServiceAuthFilter.SecurityMode mode, boolean enabled) throws Exception {
		return new Jetty("/").filter(new StandInFilter(mode, enabled), "/*").servlet(new Service(), "/*").start();
	}

	@Test
	public void basicModePassesGoodCredentialsAndChallengesRefusedOnes() throws Exception {
		try (Jetty jetty = start(ServiceAuthFilter.SecurityMode.HTTP_BASIC, true)) {
			String url = jetty.url("/svc");
			// Good Basic credentials pass, and the body names admin.
			assertEquals("admin", Jetty.get(url, "Authorization", Jetty.basic("admin:adminpw")).body);
			Response refused = Jetty.get(url, "Authorization", Jetty.basic("admin:wrong"));
			assertEquals(401, refused.status);
			// A refused Basic login gets a Basic challenge.
			assertEquals("Basic realm=\"FME Server Authentication\"", refused.header("WWW-Authenticate"));
			// With no header the default user author is used.
			assertEquals("author", Jetty.get(url).body);
		}
	}

	@Test
	public void tokenModePassesAHeldTokenAndRefusesOthers() throws Exception {
		IFMEServerSession holder = open(new BasicCredential("tokenholder", "tokenholderpw"));
		String sToken = TokenCredential.create(holder, "127.0.0.1").token();
		try (Jetty jetty = start(ServiceAuthFilter.SecurityMode.TOKEN, true)) {
			// In token mode the token travels as a query parameter.
			assertEquals("tokenholder", Jetty.get(jetty.url("/svc?token=" + sToken)).body);
			Response refused = Jetty.get(jetty.url("/svc?token=0123abcd"));
			assertEquals(401, refused.status);
			// Unlike Basic mode, a refused token gets no challenge header.
			assertNull(refused.header("WWW-Authenticate"));
			// With no token the default user author is used.
			assertEquals("author", Jetty.get(jetty.url("/svc")).body);
		}
	}

	@Test
	public void securityOffPassesWithoutAuthentication() throws Exception {
		try (Jetty jetty = start(ServiceAuthFilter.SecurityMode.HTTP_BASIC, false)) {
			Response passed = Jetty.get(jetty.url("/svc"), "Authorization", Jetty.basic("admin:wrong"));
			assertEquals(200, passed.status);
			// The body is "null" because authenticate never ran to set the attribute, so even a
			// wrong password passes.
			assertEquals("null", passed.body);
		}
	}
}
