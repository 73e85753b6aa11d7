/*
 * Tests HttpExtRemotingRouter, which dispatches calls of type "rpc" to registered Action classes.
 * A GET lists each action's @RemoteMethod methods with their parameter counts. A POST of one call
 * object, or of an array of them, invokes the methods and replies with each call's tid, action and
 * method plus a result. Router registers Greeter and Clock and adds a "kind" value to every
 * serialized Throwable, which then appears in exception results.
 */
package COM.elrolix.web.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import COM.elrolix.test.Jetty;
import COM.elrolix.web.marshaling.SerializationProps;

import java.util.HashSet;
import java.util.Arrays;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpExtRemotingRouterTest {

	public static class Greeter extends HttpExtRemotingRouter.Action {
		public Greeter(ServletContext ctx, HttpServletRequest req) { super(ctx, req); }
		/**
		 * Repeats the name the given number of times, upper-cased when loud is true; for example
		 * "hi", 2, true gives "HIHI".
		 */
		@RemoteMethod public String greet(String name, int times, boolean loud) {
			StringBuilder sb = new StringBuilder();
			for (int c = 0; c < times; c++) sb.append(loud ? name.toUpperCase() : name);
			return sb.toString();
		}
		/**
		 * Throws so the test can see how a failure is reported inside a batch.
		 */
		@RemoteMethod public void fail(String why) { throw new IllegalStateException(why); }
		public void hidden() {}
	}

	public static class Clock extends HttpExtRemotingRouter.Action {
		public Clock(ServletContext ctx, HttpServletRequest req) { super(ctx, req); }
		@RemoteMethod public String tick() { return "tock"; }
	}

	public static class Router extends HttpExtRemotingRouter {
		public Router() { registerAction("Greeter", Greeter.class); registerAction("Clock", Clock.class); }
		/**
		 * Every serialized Throwable gains the pair kind: "failure", which the batch test checks.
		 */
		@Override protected void configureSerializationProps(SerializationProps props) { props.addValue(Throwable.class, "kind", "failure"); }
	}

	private static Jetty jetty;

	@BeforeClass
	public static void start() throws Exception {
		jetty = new Jetty("/").servlet(new Router(), "/router").start();
	}

	@AfterClass
	public static void stop() throws Exception {
		jetty.close();
	}

	private static String call(String action, String method, int tid, String data) {
		// data is inserted raw, so the caller can pass an array literal or "null".
		return "{\"type\":\"rpc\",\"tid\":" + tid + ",\"action\":\"" + action + "\",\"method\":\"" + method + "\",\"data\":" + data + "}";
	}

	@Test
	public void actionsAreListedAndCalled() throws Exception {
		JSONArray methods = new JSONObject(Jetty.get(jetty.url("/router")).body).getJSONArray("Greeter");
		// Only greet and fail are listed; their order is not fixed, so they are compared as a set
		// of name:len pairs.
		assertEquals(2, methods.length());
		assertEquals(new HashSet<String>(Arrays.asList("greet:3", "fail:1")), new HashSet<String>(Arrays.asList(
				methods.getJSONObject(0).getString("name") + ":" + methods.getJSONObject(0).getInt("len"),
				methods.getJSONObject(1).getString("name") + ":" + methods.getJSONObject(1).getInt("len"))));

		Jetty.Response one = Jetty.post(jetty.url("/router"), "application/json", call("Greeter", "greet", 1, "[\"hi\",2,true]"));
		assertTrue(one.body, new JSONObject("{\"type\":\"rpc\",\"tid\":1,\"action\":\"Greeter\",\"method\":\"greet\",\"result\":\"HIHI\"}")
				.similar(new JSONObject(one.body)));

		JSONArray batch = new JSONArray(Jetty.post(jetty.url("/router"), "application/json",
				"[" + call("Greeter", "greet", 2, "[\"a\",1,false]") + "," + call("Greeter", "fail", 3, "[\"no way\"]") + "]").body);
		assertEquals("a", batch.getJSONObject(0).getString("result"));
		JSONObject failure = batch.getJSONObject(1);
		assertEquals(3, failure.getInt("tid"));
		// A method that throws does not fail the batch: its result becomes an object with type
		// "exception", the message and the extra kind value.
		assertEquals("exception", failure.getJSONObject("result").getString("type"));
		assertEquals("failure", failure.getJSONObject("result").getString("kind"));
		assertEquals("no way", failure.getJSONObject("result").getString("message"));

		// a method without parameters, with "data" null or absent
		batch = new JSONArray(Jetty.post(jetty.url("/router"), "application/json",
				"[" + call("Clock", "tick", 4, "null") + ",{\"type\":\"rpc\",\"tid\":5,\"action\":\"Clock\",\"method\":\"tick\"}]").body);
		assertEquals("tock", batch.getJSONObject(0).getString("result"));
		assertEquals(5, batch.getJSONObject(1).getInt("tid"));
		assertEquals("tock", batch.getJSONObject(1).getString("result"));
	}

	@Test
	public void unknownActionsAndMethodsAreBadRequests() throws Exception {
		assertEquals(400, Jetty.post(jetty.url("/router"), "application/json", call("Nobody", "greet", 1, "[]")).status);
		assertEquals(400, Jetty.post(jetty.url("/router"), "application/json", call("Greeter", "hidden", 1, "[]")).status);
		// in a batch, after a long answer that fills the response buffer
		assertEquals(400, Jetty.post(jetty.url("/router"), "application/json",
				"[" + call("Greeter", "greet", 1, "[\"abcdefgh\",10000,false]") + "," + call("Nobody", "greet", 2, "[]") + "]").status);
		// an argument that does not convert fails the request, not with an empty 200
		assertEquals(500, Jetty.post(jetty.url("/router"), "application/json", call("Greeter", "greet", 1, "[{\"x\":1},1,true]")).status);
	}
}
