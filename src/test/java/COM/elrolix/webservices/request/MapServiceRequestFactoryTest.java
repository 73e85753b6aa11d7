/*
 * Runs MapServiceRequestFactory inside an embedded Jetty server and checks how it turns a request
 * body or query string into a format name and a flat map. MapServlet builds a fresh factory for
 * each request, sets the plain-text key and the excluded parameter, and loads the request into a
 * TreeMap, so keys print in alphabetical order after the type. The factory's two refusals become a
 * 400 error whose message is the exception's class name. The post helper folds that answer back
 * into one short string, so each assertion compares a single line.
 */
package COM.elrolix.webservices.request;

import static org.junit.Assert.assertEquals;

import COM.elrolix.test.Jetty;
import COM.elrolix.utility.ds.Pather;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MapServiceRequestFactoryTest {

	/**
	 * Shared by all tests: started once in start and closed in stop.
	 */
	private static Jetty jetty;

	/** Answers with the request's format and map, or 400 and the exception's name. */
	public static class MapServlet extends HttpServlet {
		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			MapServiceRequestFactory factory = new MapServiceRequestFactory();
			factory.setDefaultPlainTextKey("text");
			factory.excludeRequestParams("secret");
			try {
				// Pather.of gets only the path info after /map, so /map/x.xml gives x.xml; the
				// tests show the factory uses that extension alongside the content type.
				IServiceRequest sr = factory.createServiceRequest(req, Pather.of(req.getPathInfo()), new HashMap<String, String>());
				Map<String, String> map = new TreeMap<String, String>();
				// The node name passed here never shows in the output, because only the type and
				// the map are printed.
				sr.loadNode("ignored", map);
				resp.getWriter().print(sr.getType() + " " + map);
			} catch (IllegalArgumentException e) {
				resp.sendError(400, "IllegalArgumentException");
			} catch (IllegalStateException e) {
				resp.sendError(400, "IllegalStateException");
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		jetty = new Jetty("/").servlet(new MapServlet(), "/map/*").start();
	}

	@AfterClass
	public static void stop() throws Exception {
		jetty.close();
	}

	private static String post(String path, String contentType, String body) throws Exception {
		Jetty.Response r = Jetty.post(jetty.url(path), contentType, body);
		// A non-200 answer becomes its status plus whichever exception name its error page holds.
		// For example, a 400 page mentioning IllegalStateException gives "400
		// IllegalStateException", and any other page gives IllegalArgumentException.
		return r.status == 200 ? r.body : r.status + " " + (r.body.contains("IllegalStateException") ? "IllegalStateException" : "IllegalArgumentException");
	}

	@Test
	public void bodiesAndQueryStringsBecomeMaps() throws Exception {
		assertEquals("JSON {a=1, b={\"c\":[2]}}", post("/map/x", "application/json", "{\"a\":1,\"b\":{\"c\":[2]}}"));
		assertEquals("XML {a=1, b=two}", post("/map/x.xml", "application/octet-stream", "<r><a>1</a><b>two</b></r>"));
		// The excluded parameter secret is dropped from the form, leaving only a and b.
		assertEquals("FORM {a=1, b=2}", post("/map/x", "application/x-www-form-urlencoded", "a=1&secret=s&b=2"));
		assertEquals("NA {text=plain words}", post("/map/x", "text/plain", "plain words"));
		// A GET with only a query string is read as a form, and the excluded parameter is dropped
		// there too.
		assertEquals("FORM {a=1}", Jetty.get(jetty.url("/map/x?a=1&secret=s")).body);
		String multipart = "--XyZ\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\n1\r\n"
				+ "--XyZ\r\nContent-Disposition: form-data; name=\"f\"; filename=\"f.txt\"\r\nContent-Type: text/plain\r\n\r\nfile body\r\n--XyZ--\r\n";
		// Only the plain field a reaches the map; the part that carries a filename is left out.
		assertEquals("FORM {a=1}", post("/map/x", "multipart/form-data; boundary=XyZ", multipart));
	}

	@Test
	public void withoutHintsTheBodyIsTriedAsJSONThenXMLThenText() throws Exception {
		assertEquals("JSON {a=1}", post("/map/x", "application/octet-stream", "{\"a\":1}"));
		assertEquals("XML {a=1}", post("/map/x", "application/octet-stream", "<r><a>1</a></r>"));
		assertEquals("NA {text=just text}", post("/map/x", "application/octet-stream", "just text"));
	}

	@Test
	public void clashesAndEmptyFormsAreRefused() throws Exception {
		assertEquals("JSON {a=1}", post("/map/x.json", "application/json", "{\"a\":1}"));
		// An .xml extension against a JSON content type is a clash and raises
		// IllegalStateException.
		assertEquals("400 IllegalStateException", post("/map/x.xml", "application/json", "{\"a\":1}"));
		// An empty form body is refused even though the query string holds a=1.
		assertEquals("400 IllegalArgumentException", post("/map/x?a=1", "application/x-www-form-urlencoded", ""));
		// A .json extension over a body that is not JSON is refused as a bad argument rather than
		// tried as XML.
		assertEquals("400 IllegalArgumentException", post("/map/x.json", "application/octet-stream", "<r/>"));
	}
}
