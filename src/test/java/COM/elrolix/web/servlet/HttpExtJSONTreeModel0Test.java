/*
 * Runs HttpExtJSONTreeModel0 under an embedded Jetty at /tree0 and drives it with real HTTP
 * requests. Tree0 serves the static emps map: the root tier and the "staff" tier both list it,
 * POST adds to it, PUT hands back the object it receives, and DELETE removes by id. The map is
 * shared by the servlet and the test, so the test clears it first, and each later step depends on
 * the effects of the earlier ones. Emp and assertJSON come from HttpExtJSONTreeModelTest.
 */
package COM.elrolix.web.servlet;

import static COM.elrolix.web.servlet.HttpExtJSONTreeModelTest.assertJSON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import COM.elrolix.test.Jetty;
import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.servlet.HttpExtJSONTreeModelTest.Emp;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpExtJSONTreeModel0Test {

	static final Map<String, Emp> emps = new LinkedHashMap<String, Emp>();

	/** The employees sit in the root tier; "/staff" lists them too, and "/none" is no tier. */
	public static class Tree0 extends HttpExtJSONTreeModel0 {
		@Override protected Collection<?> getRootTier(HttpServletRequest req) throws RESTException {
			// The fail parameter forces the RESTException path, which the test expects to come
			// back as 404.
			if (req.getParameter("fail") != null)
				throw new RESTException(RESTException.ErrorCodes.EExist);
			return emps.values();
		}
		@Override protected Collection<?> getTier(HttpServletRequest req, Pather path) {
			// Any leaf other than "staff" yields null, which the test expects to be answered with
			// 404.
			return path.leaf().equals("staff") ? emps.values() : null;
		}
		@Override protected Object getObject(HttpServletRequest req, Pather path, Object id) { return emps.get(id); }
		@Override protected Object createObject(HttpServletRequest req, Pather path) { return new Emp(); }
		@Override protected Object putObject(HttpServletRequest req, Pather path, Object object) { return object; }
		@Override protected Object addObject(HttpServletRequest req, Pather path, Object pojo) {
			// Objects are keyed by name, so posting another object with the same name replaces the
			// first.
			emps.put(((Emp) pojo).getName(), (Emp) pojo);
			return pojo;
		}
		@Override protected boolean deleteObject(HttpServletRequest req, Pather path, Object id) { return emps.remove(id) != null; }
	}

	private static Jetty jetty;

	@BeforeClass
	public static void start() throws Exception {
		jetty = new Jetty("/").servlet(new Tree0(), "/tree0/*").start();
	}

	@AfterClass
	public static void stop() throws Exception {
		jetty.close();
	}

	private static Jetty.Response send(String method, String path, String contentType, String body) throws Exception {
		// The body is sent as UTF-8 with the given Content-Type, and a null body sends none.
		return Jetty.request(method, jetty.url(path), body == null ? null : body.getBytes(StandardCharsets.UTF_8), "Content-Type", contentType);
	}

	@Test
	public void treeIsReadWrittenAndDeleted() throws Exception {
		emps.clear();
		// A JSON object posted at the root level comes back under the key "root".
		assertJSON("{\"success\":true,\"root\":{\"name\":\"ann\",\"age\":30}}", send("POST", "/tree0", "application/json", "{\"name\":\"ann\",\"age\":30}"));
		// A form post carries the JSON in a root parameter. Here the URL-encoded value is a
		// one-element array, so the reply holds an array.
		assertJSON("{\"success\":true,\"root\":[{\"name\":\"bob\",\"age\":40}]}",
				send("POST", "/tree0", "application/x-www-form-urlencoded", "root=%5B%7B%22name%22%3A%22bob%22%2C%22age%22%3A40%7D%5D"));
		// PUT applies only the age to the existing ann, so the reply keeps the name and shows age
		// 31.
		assertJSON("{\"success\":true,\"root\":{\"name\":\"ann\",\"age\":31}}", send("PUT", "/tree0/ann?node=ann", "application/json", "{\"age\":31}"));

		Jetty.Response all = send("GET", "/tree0", "application/json", null);
		// The GET returns the bare array in LinkedHashMap insertion order, ann before bob.
		assertTrue(all.body, new JSONArray("[{\"name\":\"ann\",\"age\":31},{\"name\":\"bob\",\"age\":40}]").similar(new JSONArray(all.body)));
		assertEquals(all.body, send("GET", "/tree0/staff", "application/json", null).body);
		assertEquals(404, send("GET", "/tree0/none", "application/json", null).status);
		// The RESTException that getRootTier throws is answered with 404.
		assertEquals(404, send("GET", "/tree0?fail=1", "application/json", null).status);

		assertJSON("{\"success\":true}", send("DELETE", "/tree0/bob", "application/json", null));
		// A second delete finds nothing to remove, so deleteObject returns false and the reply is
		// 404.
		assertEquals(404, send("DELETE", "/tree0/bob", "application/json", null).status);
		// A body that is a bare number rather than an object is refused with 400.
		assertEquals(400, send("PUT", "/tree0/ann?node=ann", "application/json", "42").status);
	}
}
