package COM.elrolix.webservices.utility;

import static org.junit.Assert.*;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import COM.elrolix.test.Jetty;

public class ServiceRequestHelperTest {
	@Test
	public void queryStringParsing() throws Exception {
		HttpServlet servlet = new HttpServlet() {
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				resp.getWriter().print(new java.util.TreeMap<String, String>(ServletUtilities.parseGetURL(req)));
			}
		};
		try (Jetty jetty = new Jetty("/").servlet(servlet, "/q").start()) {
			assertEquals("{A=2, C=x%20y}", Jetty.get(jetty.url("/q?a=1&A=2&b&=3&c=x%20y")).body);
		}
	}
}
