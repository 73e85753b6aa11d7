/*
 * Tests PageServer, which is set up with a method name and a comma-separated list of paths and
 * calls that public method of the subclass for requests under those paths. Paths that are not
 * listed get 404, and a method name that does not exist makes servlet init fail.
 */
package COM.elrolix.web.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import COM.elrolix.test.Jetty;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class PageServerTest {

	public static class Pages extends PageServer {
		public void home(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			// The requestURI attribute holds the full request path, for example /index/a/b.
			resp.getWriter().print("home " + req.getAttribute("requestURI"));
		}
	}

	@Test
	public void pathsReachTheirMethods() throws Exception {
		try (Jetty jetty = new Jetty("/").servlet(new Pages(), "/index/*", "home", "/index, /start").servlet(new Pages(), "/start/*", "home", "/index, /start")
				.servlet(new Pages(), "/other/*", "home", "/index").start()) {
			assertEquals("home /index/a/b", Jetty.get(jetty.url("/index/a/b")).body);
			assertEquals("home /start", Jetty.get(jetty.url("/start")).body);
			// This servlet lists only /index, so /other/x gets 404.
			assertEquals(404, Jetty.get(jetty.url("/other/x")).status);
		}
	}

	@Test
	public void aMissingMethodFailsInit() throws Exception {
		try (Jetty jetty = new Jetty("/").servlet(new Pages(), "/pages/*", "nosuch", "/pages")) {
			jetty.start();
			fail();
		} catch (ServletException e) {
			// The missing method is reported as a ServletException caused by
			// NoSuchMethodException.
			assertTrue(e.getCause() instanceof NoSuchMethodException);
		}
	}
}
