/*
 * Checks MultipartHttpResponse in an embedded Jetty: each part is a response of its own with its
 * own headers, and all parts travel as one body between boundary lines ending with a closing
 * delimiter. A second test checks that REPLACE support depends on the User-Agent.
 */
package COM.elrolix.web;

import static org.junit.Assert.*;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import COM.elrolix.test.Jetty;

public class MultipartHttpResponseTest {
	@Test
	public void partsReachTheClientAsOneBody() throws Exception {
		// An array so that the servlet's anonymous class can pass the boundary back to the test.
		final String[] boundary = new String[1];
		HttpServlet servlet = new HttpServlet() {
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				// UTF-8 fixes the byte length of "twö!" at 5, since ö takes two bytes, which is
				// what the expected Content-Length holds.
				resp.setCharacterEncoding("UTF-8");
				MultipartHttpResponse multi = new MultipartHttpResponse(resp, MultipartHttpResponse.Type.REPLACE);
				boundary[0] = multi.getBoundary();
				HttpServletResponse first = multi.addPart();
				first.setContentType("text/plain");
				first.setHeader("X-Step", "1");
				first.getWriter().print("one");
				// Flushing the part writes its headers, including Content-Length, and its body
				// before the next part starts.
				first.flushBuffer();
				HttpServletResponse last = multi.addFinalPart();
				last.setContentType("text/plain");
				last.getWriter().print("twö!");
				last.flushBuffer();
			}
		};
		try (Jetty jetty = new Jetty("/").servlet(servlet, "/m").start()) {
			Jetty.Response r = Jetty.get(jetty.url("/m"));
			String b = boundary[0];
			// The boundary from getBoundary starts with two characters that the header's boundary
			// parameter leaves out.
			assertTrue(r.header("Content-Type").startsWith("multipart/x-mixed-replace;boundary=\"" + b.substring(2) + "\""));
			// Each part is a boundary line, its headers, a blank line and the body; the body ends
			// with the boundary followed by "--".
			assertEquals(b + "\nContent-Length: 3\nContent-Type: text/plain\nX-Step: 1\n\none\n" + b
					+ "\nContent-Length: 5\nContent-Type: text/plain\n\ntwö!\n" + b + "--\n", r.body);
		}
	}

	@Test
	public void replaceNeedsAnAgentOtherThanMSIE() throws Exception {
		HttpServlet servlet = new HttpServlet() {
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				resp.getWriter().print(MultipartHttpResponse.Type.REPLACE.isSupported(req));
			}
		};
		try (Jetty jetty = new Jetty("/").servlet(servlet, "/s").start()) {
			assertEquals("true", Jetty.get(jetty.url("/s"), "User-Agent", "Firefox").body);
			// An agent string containing MSIE is reported as unsupported.
			assertEquals("false", Jetty.get(jetty.url("/s"), "User-Agent", "Mozilla/4.0 (MSIE 6.0)").body);
		}
	}
}
