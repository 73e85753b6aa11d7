package COM.elrolix.webservices.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import COM.elrolix.fmeserver.api.IFMETransformationResult;
import COM.elrolix.test.Jetty;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.ServiceRequestHelper;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServiceResponseTest {

	public static class Line {
		public String getName() { return "b"; }
		public List<String> getTags() { return Arrays.asList("x", "y"); }
	}

	/** Answers in the format the path's extension names; the path "missing" answers 404. */
	public static class ResponseServlet extends HttpServlet {
		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			ServiceRequestHelper.RequestInfo info = ServiceRequestHelper.processRequest(req);
			try {
				if (info.responseFormat_.equals("raw")) {
					RawResponse raw = new RawResponse();
					raw.addNode("fmeTransformationResult", (IFMETransformationResult) () -> "job done");
					raw.send(resp);
					return;
				}
				IServiceResponse r = ServiceRequestHelper.createServiceResponse(info.responseFormat_, "result");
				r.addNode("line", new Line());
				r.addChild("line", "note", "a<b");
				r.mergeProperties(Collections.singletonMap("count", 2));
				if (info.path_.leaf().equals("missing"))
					new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND).setStatus(r);
				r.send(resp);
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
	}

	private static Jetty jetty;

	@BeforeClass
	public static void start() throws Exception {
		jetty = new Jetty("/").servlet(new ResponseServlet(), "/res/*").start();
	}

	@AfterClass
	public static void stop() throws Exception {
		jetty.close();
	}

	@Test
	public void responsesAreWrittenInTheirFormat() throws Exception {
		Jetty.Response json = Jetty.get(jetty.url("/res/line.json"));
		assertEquals(200, json.status);
		assertEquals("application/json;charset=utf-8", json.header("Content-Type").toLowerCase());
		assertTrue(json.body, new JSONObject(json.body).similar(new JSONObject(
				"{\"result\":{\"count\":2,\"line\":{\"name\":\"b\",\"tags\":[\"x\",\"y\"],\"note\":\"a<b\"}}}")));

		Jetty.Response xml = Jetty.get(jetty.url("/res/line.xml"));
		assertEquals(200, xml.status);
		assertEquals("text/xml;charset=utf-8", xml.header("Content-Type").toLowerCase());
		assertTrue(xml.body, xml.body.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>"));
		assertTrue(xml.body, xml.body.contains("<tags><string>x</string><string>y</string></tags>"));
		assertTrue(xml.body, xml.body.contains("<note>a&lt;b</note>") && xml.body.contains("<count>2</count>"));

		Jetty.Response html = Jetty.get(jetty.url("/res/missing.html"));
		assertEquals(404, html.status);
		assertEquals("text/html;charset=utf-8", html.header("Content-Type").toLowerCase());
		assertTrue(html.body, html.body.contains("<dt>note</dt><dd>a&lt;b</dd>") && html.body.contains("<li>x</li><li>y</li>"));

		Jetty.Response raw = Jetty.get(jetty.url("/res/run"));
		assertEquals(200, raw.status);
		assertEquals("success\u0000job done", raw.body);
	}
}
