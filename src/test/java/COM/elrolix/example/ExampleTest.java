/*
 * Starts the example application on a free port and walks it through a login. A request without a
 * session gets the login form, a form post logs in and redirects, and the session cookie then
 * opens the JSON, remote-call and form-page endpoints. Each request sends the cookie from the last
 * response that set one.
 */
package COM.elrolix.example;

import static org.junit.Assert.*;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.Test;

import COM.elrolix.test.Jetty;

public class ExampleTest {
	@Test
	public void exampleAnswersAfterLogin() throws Exception {
		System.setProperty("fmeserver.standin", "example/standin.txt");
		// Port 0 makes the system choose a free port, read back from the first connector below.
		Server server = ExampleLauncher.start(0);
		try {
			String base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/example";
			Jetty.Response form = Jetty.get(base + "/shelves/fiction");
			// Without a session the page answers 401 with a form carrying the requested path, so a
			// login can return to it.
			assertEquals(401, form.status);
			assertTrue(form.body, form.body.contains("value=\"/example/shelves/fiction\""));
			Jetty.Response login = Jetty.post(base + "/login/now", "application/x-www-form-urlencoded", "user=admin&password=adminpw&referer=/example/shelves/fiction");
			assertEquals(302, login.status);
			String cookie = login.cookie();
			// The first authenticated request starts a new session.
			Jetty.Response books = Jetty.get(base + "/shelves/fiction", "Cookie", cookie);
			assertEquals("{\"book\":[{\"author\":\"Frank Herbert\",\"title\":\"Dune\"}]}", books.body);
			cookie = books.cookie();
			assertEquals("{\"shelf\":[\"fiction\",\"travel\"]}", Jetty.get(base + "/app/tree", "Cookie", cookie).body);
			assertTrue(Jetty.post(base + "/app/router", "application/json", "{\"type\":\"rpc\",\"tid\":1,\"action\":\"Greeter\",\"method\":\"greet\",\"data\":[\"Ann\"]}",
					"Cookie", cookie).body.contains("\"result\":\"Hello Ann, from admin\""));
			String page = Jetty.get(base + "/app/form?EMAIL=a@b.c", "Cookie", cookie).body;
			assertTrue(page, page.contains("<option value=\"SHAPE\" selected=\"selected\">") && page.contains("value=\"a@b.c\" name=\"EMAIL\""));
		} finally {
			server.stop();
		}
	}
}
