/*
 * Exercises FMEServerAuthFilter in its Basic, Session and Form modes behind an embedded Jetty
 * server at context /ctx. StandInFilter fixes the mode and default user and authenticates by
 * opening a server session with the request's credential. App prints the serialized credential of
 * the session's current user, so each response body shows who got in. LoginForm echoes the status
 * it is handed and the request's referer attribute. It is registered once under the name login and
 * mapped to both /login/now and /login/end. Cookies returned by one request are replayed on the
 * next to follow a session across calls.
 */
package COM.elrolix.webservices.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.test.Jetty;
import COM.elrolix.test.Jetty.Response;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.BeforeClass;
import org.junit.Test;

public class FMEServerAuthFilterTest {
	/**
	 * Content type for every post to the login servlet.
	 */
	static final String FORM = "application/x-www-form-urlencoded";

	@BeforeClass
	public static void standIn() {
		// Set before any test, so the property is in place when the first session is created;
		// whether the logins below succeed or fail depends on the resource file it names.
		System.setProperty("fmeserver.standin", "src/test/resources/fmeserver-standin.txt");
	}

	/** The smallest filter a web application writes: it opens a stand-in session with the credential. */
	static class StandInFilter extends FMEServerAuthFilter {
		final SecurityMode mode;
		final FMEServerUser defaultUser;

		StandInFilter(SecurityMode mode, FMEServerUser defaultUser) {
			this.mode = mode;
			this.defaultUser = defaultUser;
		}

		@Override
		protected AuthenticationResults authenticate(HttpServletRequest request, Credential credential) throws FMEServerException {
			IFMEServerSession session = FMEServer.createServerSession();
			try {
				session.init(credential.createConnectionInfo(session, "127.0.0.1", 7071), new HashMap<String, String>());
			} catch (FMEServerException e) {
				return new AuthenticationResults(AuthStatusType.AuthenticationFailure);
			}
			// The session only proves the credential, so it is closed before its identity ID is
			// returned with the OK status.
			session.disconnect();
			return new AuthenticationResults(AuthStatusType.OK, session.getIdentity().getID());
		}

		/**
		 * Always true, so every request under /app goes through authentication.
		 */
		protected boolean isSecurityEnabled() {
			return true;
		}

		protected SecurityMode getSecurityMode() {
			return mode;
		}

		protected FMEServerUser getDefaultUser() {
			return defaultUser;
		}
	}

	/** Answers with the credential of the session's user. */
	static class App extends HttpServlet {
		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			// getSession(false) creates no session, so this relies on the filter having stored the
			// user in one before the request arrives.
			resp.getWriter().print(FMEServerUser.getCurrentUser(req.getSession(false)).getCredential().serialize());
		}
	}

	static class LoginForm extends AuthFormServlet {
		@Override
		protected FMEServerUser getAuthDetails(HttpServletRequest request, HttpServletResponse response) {
			return new FMEServerUser(request.getParameter("user"), request.getParameter("password"));
		}

		@Override
		protected void fetchDefault(HttpServletRequest request, HttpServletResponse response, StatusType status) throws IOException {
			response.getWriter().print(status + " " + request.getAttribute("referer"));
		}
	}

	static Jetty start(FMEServerAuthFilter filter) throws Exception {
		Jetty jetty = new Jetty("/ctx").filter(filter, "/app/*", "form-servlet", "login").servlet(new App(), "/app/*");
		// One holder serves both paths, so logging in and logging out reach the same servlet
		// instance under the one name login.
		ServletHolder login = new ServletHolder("login", new LoginForm());
		jetty.context.addServlet(login, "/login/now");
		jetty.context.addServlet(login, "/login/end");
		return jetty.start();
	}

	@Test
	public void basicModeTakesAGoodHeaderIntoANewSessionAndChallengesTheRest() throws Exception {
		try (Jetty jetty = start(new StandInFilter(FMEServerAuthFilter.SecurityMode.Basic, null))) {
			// A good Basic header is accepted, the body echoes that credential, and a session
			// cookie is issued.
			Response ok = Jetty.get(jetty.url("/app/x"), "Authorization", Jetty.basic("admin:adminpw"));
			assertEquals(200, ok.status);
			assertEquals("admin:adminpw", ok.body);
			assertNotNull(ok.cookie());
			// A wrong password and a missing header both get 401 with a Basic challenge.
			for (Response refused : new Response[] { Jetty.get(jetty.url("/app/x"), "Authorization", Jetty.basic("admin:wrong")),
					Jetty.get(jetty.url("/app/x")) }) {
				assertEquals(401, refused.status);
				assertEquals("Basic realm=\"FME Server Authentication\"", refused.header("WWW-Authenticate"));
			}
		}
	}

	@Test
	public void basicModeFallsBackToTheDefaultUserAndKeepsItsSession() throws Exception {
		try (Jetty jetty = start(new StandInFilter(FMEServerAuthFilter.SecurityMode.Basic, new FMEServerUser("author", "authorpw")))) {
			// With no header the filter falls back to the default user author.
			Response first = Jetty.get(jetty.url("/app/x"));
			assertEquals("author:authorpw", first.body);
			// Replaying the cookie keeps the same user and sets no new cookie, so the first
			// session is reused.
			Response again = Jetty.get(jetty.url("/app/x"), "Cookie", first.cookie());
			assertEquals("author:authorpw", again.body);
			assertNull(again.cookie());
		}
	}

	@Test
	public void sessionModeKeepsTheSessionUserAndRefusesOthersWithoutChallenge() throws Exception {
		try (Jetty jetty = start(new StandInFilter(FMEServerAuthFilter.SecurityMode.Session, null))) {
			String url = jetty.url("/app/x");
			// Session mode still takes a Basic header to open the session.
			String session = Jetty.get(url, "Authorization", Jetty.basic("admin:adminpw")).cookie();
			assertNotNull(session);
			Response next = Jetty.get(url, "Cookie", session);
			assertEquals("admin:adminpw", next.body);
			assertNull(next.cookie());
			// Unlike Basic mode, refusals here carry no WWW-Authenticate header.
			for (Response refused : new Response[] { Jetty.get(url, "Authorization", Jetty.basic("admin:wrong")), Jetty.get(url) }) {
				assertEquals(401, refused.status);
				assertNull(refused.header("WWW-Authenticate"));
			}
		}
	}

	@Test
	public void formModeLogsInThroughTheFormAndOut() throws Exception {
		try (Jetty jetty = start(new StandInFilter(FMEServerAuthFilter.SecurityMode.Form, null))) {
			String page = jetty.url("/app/page");
			// Without a session the request goes to the form servlet, which reports Expired with
			// the page's full path, /ctx/app/page, as referer.
			Response expired = Jetty.get(page);
			assertEquals(401, expired.status);
			assertEquals("Expired /ctx/app/page", expired.body);

			// Good credentials posted with a referer are answered by a 302 redirect back to that
			// page.
			Response login = Jetty.post(jetty.url("/login/now"), FORM, "user=admin&password=adminpw&referer=/ctx/app/page");
			assertEquals(302, login.status);
			assertTrue(login.header("Location").endsWith("/ctx/app/page"));
			// The login cookie is replayed once; the page answers with a new session cookie, and
			// that cookie is the one kept afterwards.
			Response in = Jetty.get(page, "Cookie", login.cookie());
			assertEquals("admin:adminpw", in.body);
			String session = in.cookie();
			assertNotNull(session);
			assertEquals(200, Jetty.get(page, "Cookie", session).status);

			// Posting to /login/end logs out, with status LoggedOut and no referer; after that,
			// the same cookie gets Expired again.
			assertEquals("LoggedOut null", Jetty.post(jetty.url("/login/end"), FORM, "", "Cookie", session).body);
			assertEquals("Expired /ctx/app/page", Jetty.get(page, "Cookie", session).body);
		}
	}

	@Test
	public void formModeReturnsAWrongPasswordToTheFormAndRefusesForeignReferers() throws Exception {
		try (Jetty jetty = start(new StandInFilter(FMEServerAuthFilter.SecurityMode.Form, null))) {
			// A wrong password still issues a cookie; the next page request reports
			// AuthenticationFailed back to the form.
			Response login = Jetty.post(jetty.url("/login/now"), FORM, "user=admin&password=wrong&referer=/ctx/app/page");
			Response retry = Jetty.get(jetty.url("/app/page"), "Cookie", login.cookie());
			assertEquals(401, retry.status);
			assertEquals("AuthenticationFailed /ctx/app/page", retry.body);
			// A missing referer, an absolute URL and a scheme-relative //host referer are each
			// answered by 400, so none of them becomes a redirect target.
			for (String sReferer : new String[] { "", "&referer=http://elsewhere.example/", "&referer=//elsewhere.example/" }) {
				assertEquals(400, Jetty.post(jetty.url("/login/now"), FORM, "user=admin&password=adminpw" + sReferer).status);
			}
		}
	}

	@Test
	public void formModeLetsTheDefaultUserThroughWithoutASession() throws Exception {
		FMEServerAuthFilter filter = new StandInFilter(FMEServerAuthFilter.SecurityMode.Form, new FMEServerUser("author", "authorpw"));
		// Here the filter covers every path and the servlet flushes its own answer; the default
		// user passes and no session cookie is set.
		try (Jetty jetty = new Jetty("/ctx").filter(filter, "/*").servlet(new HttpServlet() {
			@Override
			protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				resp.getWriter().print("done");
				resp.flushBuffer();
			}
		}, "/*").start()) {
			Response open = Jetty.get(jetty.url("/x"));
			assertEquals("done", open.body);
			assertNull(open.cookie());
		}
	}
}
