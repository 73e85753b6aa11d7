/*
 * Tests HttpExtJSONTreeModel over HTTP against a three-level tree whose levels are named root,
 * dept and emp, and those names become the JSON keys of each level's replies. Tree serves a fixed
 * root "r1", a fixed department "d1", and the static emps map as the leaf level. It pages through
 * the Slice overload of getTier and rejects negative ages in validate. Each test clears emps and
 * then runs its requests in order, so every step sees what the earlier ones did. Emp, send and
 * assertJSON are shared with HttpExtJSONTreeModel0Test.
 */
package COM.elrolix.web.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import COM.elrolix.test.Jetty;
import COM.elrolix.utility.ds.Pather;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpExtJSONTreeModelTest {

	/**
	 * A bean whose getter and setter pairs map to the JSON keys "name" and "age".
	 */
	public static class Emp {
		private String name;
		private int age;
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getAge() { return age; }
		public void setAge(int age) { this.age = age; }
	}

	static final Map<String, Emp> emps = new LinkedHashMap<String, Emp>();

	/** Root r1 holds department d1, which holds the employees. */
	public static class Tree extends HttpExtJSONTreeModel {
		/**
		 * The level names, from the top down; replies use them as keys, for example "emp" for the
		 * employees.
		 */
		public Tree() { super(new String[] {"root", "dept", "emp"}); }
		@Override protected Collection<?> getRootTier(HttpServletRequest req) { return Arrays.asList("r1"); }
		@Override protected Collection<?> getTier(HttpServletRequest req, Pather path) {
			// A count of 1 means the path is /r1, whose children are departments; deeper paths
			// list the employees.
			return path.count == 1 ? Arrays.asList("d1") : emps.values();
		}
		@Override protected Slice<?> getTier(HttpServletRequest req, Pather path, int start, int limit) {
			List<Emp> all = new ArrayList<Emp>(emps.values());
			// The page runs from start and is clipped at the list size, and the total is the full
			// count. With three employees, start=1 and limit=1 give [bob] with a total of 3.
			return new Slice<Emp>(all.subList(start, Math.min(all.size(), start + limit)), all.size());
		}
		@Override protected Object getObject(HttpServletRequest req, Pather path, Object id) { return emps.get(id); }
		@Override protected Object createObject(HttpServletRequest req, Pather path) { return new Emp(); }
		@Override protected Object putObject(HttpServletRequest req, Pather parent, String id, Object pojo) { return pojo; }
		@Override protected Object addObject(HttpServletRequest req, Pather path, Object pojo) {
			emps.put(((Emp) pojo).getName(), (Emp) pojo);
			return pojo;
		}
		@Override protected boolean deleteObject(HttpServletRequest req, Pather path, String id) { return emps.remove(id) != null; }
		/**
		 * Negative ages fail validation, which the test expects as 400 with error EInvalid and
		 * with the stored object left unchanged.
		 */
		@Override protected boolean validate(JSONObject obj) { return obj.getInt("age") >= 0; }
	}

	private static Jetty jetty;

	@BeforeClass
	public static void start() throws Exception {
		jetty = new Jetty("/").servlet(new Tree(), "/tree/*").start();
	}

	@AfterClass
	public static void stop() throws Exception {
		jetty.close();
	}

	static Jetty.Response send(String method, String path, String json) throws Exception {
		return Jetty.request(method, jetty.url(path), json == null ? null : json.getBytes(StandardCharsets.UTF_8), "Content-Type", "application/json");
	}

	/**
	 * Requires status 200, then compares the JSON objects regardless of key order; the response
	 * body serves as the failure message.
	 */
	static void assertJSON(String expected, Jetty.Response r) {
		assertEquals(r.body, 200, r.status);
		assertTrue(r.body, new JSONObject(expected).similar(new JSONObject(r.body)));
	}

	@Test
	public void treeIsReadWrittenAndDeleted() throws Exception {
		emps.clear();
		assertJSON("{\"success\":true,\"emp\":{\"name\":\"ann\",\"age\":30}}", send("POST", "/tree/r1/d1", "{\"name\":\"ann\",\"age\":30}"));
		// Posting an array adds every element and echoes all of them as an array under "emp".
		assertJSON("{\"success\":true,\"emp\":[{\"name\":\"bob\",\"age\":40},{\"name\":\"cy\",\"age\":50}]}",
				send("POST", "/tree/r1/d1", "[{\"name\":\"bob\",\"age\":40},{\"name\":\"cy\",\"age\":50}]"));
		assertJSON("{\"root\":[\"r1\"]}", send("GET", "/tree", null));
		assertJSON("{\"dept\":[\"d1\"]}", send("GET", "/tree/r1", null));
		assertJSON("{\"emp\":[{\"name\":\"ann\",\"age\":30},{\"name\":\"bob\",\"age\":40},{\"name\":\"cy\",\"age\":50}]}", send("GET", "/tree/r1/d1", null));
		// start and limit select a page, and the reply adds "total".
		assertJSON("{\"emp\":[{\"name\":\"bob\",\"age\":40}],\"total\":3}", send("GET", "/tree/r1/d1?start=1&limit=1", null));
		// A single object comes back under "node" rather than under its level name.
		assertJSON("{\"node\":{\"name\":\"ann\",\"age\":30}}", send("GET", "/tree/r1/d1/ann", null));

		assertJSON("{\"success\":true,\"emp\":{\"name\":\"ann\",\"age\":31}}", send("PUT", "/tree/r1/d1/ann", "{\"age\":31}"));
		// Each array element is applied in turn to the same ann, and putObject returns that same
		// object, so both entries of the reply show the final age 33.
		assertJSON("{\"success\":true,\"emp\":[{\"name\":\"ann\",\"age\":33},{\"name\":\"ann\",\"age\":33}]}",
				send("PUT", "/tree/r1/d1/ann", "[{\"age\":32},{\"age\":33}]"));
		assertEquals(33, emps.get("ann").getAge());

		assertJSON("{\"success\":true}", send("DELETE", "/tree/r1/d1/cy", null));
		// LinkedHashMap keeps insertion order, so the remaining keys read ann, bob.
		assertEquals(Arrays.asList("ann", "bob"), new ArrayList<String>(emps.keySet()));
	}

	@Test
	public void missingAndInvalidObjectsAreRefused() throws Exception {
		emps.clear();
		send("POST", "/tree/r1/d1", "{\"name\":\"ann\",\"age\":30}");
		// A path deeper than the three levels is answered with 404.
		assertEquals(404, send("GET", "/tree/r1/d1/ann/more", null).status);
		assertEquals(404, send("GET", "/tree/r1/d1/nobody", null).status);

		Jetty.Response invalid = send("PUT", "/tree/r1/d1/ann", "{\"age\":-1}");
		assertEquals(400, invalid.status);
		assertEquals("EInvalid", new JSONObject(invalid.body).getString("error"));
		assertEquals(30, emps.get("ann").getAge());
		assertEquals(400, send("POST", "/tree/r1/d1", "{\"name\":\"neg\",\"age\":-1}").status);
		// A bare JSON string is neither an object nor an array, so it is refused with 400.
		assertEquals(400, send("POST", "/tree/r1/d1", "\"just text\"").status);

		Jetty.Response gone = send("DELETE", "/tree/r1/d1/nobody", null);
		assertEquals(404, gone.status);
		// The exact body for a missing object: success false, with the error code also used as the
		// message.
		assertEquals("{\"success\":false,\"error\":\"EExist\",\"message\":\"EExist\"}", gone.body);

		Jetty.Response broken = send("PUT", "/tree/r1/d1/ann", "{\"age\":");
		// Truncated JSON surfaces as 500, with the exception's simple class name in "error".
		assertEquals(500, broken.status);
		assertEquals("JSONException", new JSONObject(broken.body).getString("error"));
	}
}
