/*
 * Checks how ServiceRequestHelper splits a request URI into a response format, a path and an
 * extension, and how it looks up MIME types. It also checks that streamResource copies a stream
 * into a servlet response, and how ServletUtilities.parseGetURL reads a query string. The last two
 * run inside servlets on an embedded Jetty and are checked through real HTTP GETs.
 */
package COM.elrolix.webservices.utility;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import COM.elrolix.test.Jetty;

public class ServiceRequestHelperTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void requestURIsGiveFormatPathAndExtension() {
		// The trailing slash is ignored; the format comes out lower-cased as "json", while the
		// extension keeps its case as ".JSON", and the path loses both.
		ServiceRequestHelper.RequestInfo info = new ServiceRequestHelper.RequestInfo("/a/b/data.JSON/");
		assertEquals("json", info.responseFormat_);
		assertEquals("/a/b/data", info.path_.toString());
		assertEquals(".JSON", info.extension_);
		// %20 is decoded to a space, and only the last extension is taken, so ".tar" stays in the
		// path.
		info = new ServiceRequestHelper.RequestInfo("/a/x%20y.tar.xml");
		assertEquals("xml", info.responseFormat_);
		assertEquals("/a/x y.tar", info.path_.toString());
		// An extension that is not a response format gives "raw", leaves the path whole and leaves
		// the extension empty.
		info = new ServiceRequestHelper.RequestInfo("/a/file.zip");
		assertEquals("raw", info.responseFormat_);
		assertEquals("/a/file.zip", info.path_.toString());
		assertEquals("", info.extension_);
		assertEquals("/a", new ServiceRequestHelper.RequestInfo("/a/.html").path_.toString());
		// The lookup is case sensitive here: ".htm" gives text/html, but ".HTML" on the next line
		// falls back to application/octet-stream.
		assertEquals("text/html", ServiceRequestHelper.getMIMEType("/a/b.htm"));
		assertEquals("application/octet-stream", ServiceRequestHelper.getMIMEType("/a/b.HTML"));
	}

	@Test
	public void fileIsStreamedThroughTheResponse() throws Exception {
		final File file = tmp.newFile("page.html");
		Files.write(file.toPath(), "<p>streamed</p>".getBytes(StandardCharsets.UTF_8));
		HttpServlet servlet = new HttpServlet() {
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				try {
					// A "null" query parameter makes the servlet pass a null stream; the test
					// expects the resulting FMEWebServiceException to reach the client as a 400.
					ServiceRequestHelper.streamResource(file.getName(), req.getParameter("null") == null ? new FileInputStream(file) : null,
							ServiceRequestHelper.getMIMEType(file.getName()), resp);
				} catch (FMEWebServiceException e) {
					resp.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
				}
			}
		};
		try (Jetty jetty = new Jetty("/").servlet(servlet, "/file").start()) {
			Jetty.Response r = Jetty.get(jetty.url("/file"));
			assertEquals("<p>streamed</p>", r.body);
			// Only the prefix is compared, because a charset may follow the type.
			assertTrue(r.header("Content-Type").startsWith("text/html"));
			assertEquals(400, Jetty.get(jetty.url("/file?null=1")).status);
		}
	}

	@Test
	public void queryStringParsing() throws Exception {
		HttpServlet servlet = new HttpServlet() {
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				// Copying into a TreeMap sorts the keys, so the printed body has a fixed order.
				resp.getWriter().print(new java.util.TreeMap<String, String>(ServletUtilities.parseGetURL(req)));
			}
		};
		try (Jetty jetty = new Jetty("/").servlet(servlet, "/q").start()) {
			// Keys come back upper-cased, and the later A=2 replaces a=1; "b" has no value and
			// "=3" has no name, and both are dropped; c's value stays percent-encoded.
			assertEquals("{A=2, C=x%20y}", Jetty.get(jetty.url("/q?a=1&A=2&b&=3&c=x%20y")).body);
		}
	}
}
