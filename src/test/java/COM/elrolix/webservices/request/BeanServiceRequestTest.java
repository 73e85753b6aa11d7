/*
 * Posts bodies to a servlet on an embedded Jetty and checks how each IServiceRequest type fills
 * beans. The servlet chooses JSONServiceRequest, XMLServiceRequest,
 * MultipartFormDataServiceRequest or PostBackServiceRequest by content type. It stores its results
 * in static fields that the tests read after the response. A failure comes back as status 400 with
 * exception names, which the post helper extracts from the error page.
 */
package COM.elrolix.webservices.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import COM.elrolix.test.Jetty;
import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.FileHttpRequest;
import COM.elrolix.webservices.SyntaxDialect;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Service requests that fill beans: JSON and XML bodies, form posts and uploads. */
public class BeanServiceRequestTest {

	public enum Kind { RUSH, NORMAL }

	public static class Item {
		private String name;
		private int qty;
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getQty() { return qty; }
		public void setQty(int qty) { this.qty = qty; }
	}

	/**
	 * Mixes accessor properties (due, kind) with public fields, a nested bean, a list of beans, a
	 * list of strings and a map.
	 */
	public static class Order {
		private Date due;
		private Kind kind;
		public String id;
		public double total;
		public Item first;
		public List<Item> items;
		public List<String> tags;
		public Map<String, Object> extra;
		public Date getDue() { return due; }
		public void setDue(Date due) { this.due = due; }
		public Kind getKind() { return kind; }
		public void setKind(Kind kind) { this.kind = kind; }
	}

	/**
	 * The tests expect loadNode to fill this order field, which shares its name with the path
	 * leaf.
	 */
	public static class Holder {
		public Order order;
	}

	/**
	 * The servlet writes these on each request and the test thread reads them after the response
	 * arrives. A request that fails before a field is reassigned leaves that field's previous
	 * value.
	 */
	static Order plucked;
	static Holder loaded;
	static List<String> files;

	/** Fills the beans from the request, or answers 400 and the exception's name. */
	public static class BeanServlet extends HttpServlet {
		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			// The path info after /svc, such as /order, names the node through its leaf.
			Pather path = Pather.of(req.getPathInfo());
			Map<String, String> tags = new HashMap<String, String>();
			try {
				IServiceRequest sr;
				// Anything not JSON, XML or multipart is read as a form post; XML uses the
				// CollectionWrapped dialect and JSON the Default one.
				if (req.getContentType().startsWith("application/json"))
					sr = new JSONServiceRequest(req, SyntaxDialect.Default, req.getReader(), path, RequestMethod.POST, tags);
				else if (req.getContentType().startsWith("text/xml"))
					sr = new XMLServiceRequest(req, SyntaxDialect.CollectionWrapped, req.getReader(), path, RequestMethod.POST, tags);
				else if (req.getContentType().startsWith("multipart/"))
					sr = new MultipartFormDataServiceRequest(new FileHttpRequest(req), path, RequestMethod.POST, tags);
				else
					sr = new PostBackServiceRequest(req, path, RequestMethod.POST, tags);
				plucked = new Order();
				sr.pluckInto(path.leaf(), plucked);
				loaded = new Holder();
				sr.loadNode(path.leaf(), loaded);
				files = new ArrayList<String>();
				// Only requests that serve files add entries, each written as name:content.
				if (sr instanceof IServeFiles)
					for (FileItem item : ((IServeFiles) sr).getFiles())
						files.add(item.getName() + ":" + item.getString());
			} catch (Exception e) {
				// The message holds the exception's simple name and, if present, its cause's, such
				// as ServiceRequestException JSONException.
				resp.sendError(400, e.getClass().getSimpleName() + (e.getCause() == null ? "" : " " + e.getCause().getClass().getSimpleName()));
			}
		}
	}

	private static Jetty jetty;

	@BeforeClass
	public static void start() throws Exception {
		jetty = new Jetty("/").servlet(new BeanServlet(), "/svc/*").start();
	}

	@AfterClass
	public static void stop() throws Exception {
		jetty.close();
	}

	private static String post(String path, String contentType, String body) throws Exception {
		Jetty.Response r = Jetty.post(jetty.url(path), contentType, body);
		// A 200 reply gives an empty string; otherwise the regex keeps the text after Error 400 in
		// the error page's title, which is the servlet's message.
		return r.status == 200 ? "" : r.body.replaceAll("(?s).*<title>Error 400 (.*?)</title>.*", "$1");
	}

	private static void assertOrder(Order o) throws Exception {
		assertEquals("o1", o.id);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2024-01-02"), o.getDue());
		assertEquals(Kind.RUSH, o.getKind());
		assertEquals(9.5, o.total, 0);
		assertEquals("a", o.first.getName());
		assertEquals(2, o.first.getQty());
		assertEquals(1, o.items.size());
		assertEquals("b", o.items.get(0).getName());
		assertEquals(3, o.items.get(0).getQty());
		assertEquals(Arrays.asList("x", "y"), o.tags);
	}

	@Test
	public void jsonAndXMLBodiesFillBeans() throws Exception {
		// The JSON body must sit inside serviceRequest. The date is given as yyyy-MM-dd and the
		// enum by name, and extra arrives as a map holding k.
		assertEquals("", post("/svc/order", "application/json", "{\"serviceRequest\":{\"order\":{\"id\":\"o1\",\"due\":\"2024-01-02\",\"kind\":\"RUSH\","
				+ "\"total\":9.5,\"first\":{\"name\":\"a\",\"qty\":2},\"items\":[{\"name\":\"b\",\"qty\":3}],\"tags\":[\"x\",\"y\"],\"extra\":{\"k\":\"v\"}}}}"));
		assertOrder(plucked);
		assertOrder(loaded.order);
		assertEquals("v", plucked.extra.get("k"));

		// Lists are wrapped here: items holds item elements, and tags holds string elements.
		assertEquals("", post("/svc/order", "text/xml", "<serviceRequest><order><id>o1</id><due>2024-01-02</due><kind>RUSH</kind><total>9.5</total>"
				+ "<first><name>a</name><qty>2</qty></first><items><item><name>b</name><qty>3</qty></item></items>"
				+ "<tags><string>x</string><string>y</string></tags></order></serviceRequest>"));
		assertOrder(plucked);
		assertOrder(loaded.order);
	}

	@Test
	public void badBodiesAreRefused() throws Exception {
		// Without the serviceRequest wrapper the error is a bare IllegalArgumentException. The
		// other cases wrap their cause in ServiceRequestException: an unknown node, a non-numeric
		// qty, an unparseable date and an unknown enum constant.
		assertEquals("IllegalArgumentException", post("/svc/order", "application/json", "{\"order\":{}}"));
		assertEquals("ServiceRequestException JSONException", post("/svc/nothere", "application/json", "{\"serviceRequest\":{\"order\":{}}}"));
		assertEquals("ServiceRequestException TypeMismatchException",
				post("/svc/order", "application/json", "{\"serviceRequest\":{\"order\":{\"first\":{\"qty\":\"many\"}}}}"));
		assertEquals("ServiceRequestException TypeMismatchException",
				post("/svc/order", "application/json", "{\"serviceRequest\":{\"order\":{\"due\":\"someday\"}}}"));
		assertEquals("ServiceRequestException IllegalArgumentException",
				post("/svc/order", "application/json", "{\"serviceRequest\":{\"order\":{\"kind\":\"SLOW\"}}}"));
	}

	@Test
	public void formFieldsFillBeansAndUploadsAreListed() throws Exception {
		// Form fields fill top-level properties by name, and the repeated tags field becomes a
		// list; first, which has no fields, stays null.
		assertEquals("", post("/svc/order", "application/x-www-form-urlencoded", "id=o1&kind=RUSH&due=2024-01-02&total=9.5&tags=x&tags=y"));
		assertEquals("o1", plucked.id);
		assertEquals(Kind.RUSH, plucked.getKind());
		assertEquals(9.5, plucked.total, 0);
		assertEquals(Arrays.asList("x", "y"), plucked.tags);
		assertNull(plucked.first);

		// The multipart body uses boundary XyZ and holds two plain fields and one file part. The
		// id keeps its leading zeros as a string, and the file is listed as f.txt:file body.
		String multipart = "--XyZ\r\nContent-Disposition: form-data; name=\"id\"\r\n\r\n007\r\n"
				+ "--XyZ\r\nContent-Disposition: form-data; name=\"tags\"\r\n\r\nx\r\n"
				+ "--XyZ\r\nContent-Disposition: form-data; name=\"f\"; filename=\"f.txt\"\r\nContent-Type: text/plain\r\n\r\nfile body\r\n--XyZ--\r\n";
		assertEquals("", post("/svc/order", "multipart/form-data; boundary=XyZ", multipart));
		assertEquals("007", plucked.id);
		assertEquals(Arrays.asList("x"), plucked.tags);
		assertEquals(Arrays.asList("f.txt:file body"), files);
	}
}
