/*
 * Exercises three web helpers against an embedded Jetty. WebActions reads action fields from a
 * form post. WebAppURI and ResourceURI render with the context path once WebAppURI_Listener has
 * run for a request. The listener also passes over a context without a name.
 */
package COM.elrolix.web.util;

import static org.junit.Assert.*;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestEvent;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import COM.elrolix.test.Jetty;

public class WebUtilTest {
	/**
	 * A WebAppURI bound to the context name shop; relative appends to the path and wraps the
	 * result in a new URI of the same kind.
	 */
	static class URI extends WebAppURI {
		URI(String sURI) { super("shop", sURI); }
		public WebAppURI relative(String sPlus) { return new URI(getPath().plus(sPlus).toString()); }
	}

	@Test
	public void actionsReachTheDispatcherInOrder() throws Exception {
		final List<String> seen = new ArrayList<String>();
		final WebActions actions = new WebActions();
		HttpServlet servlet = new HttpServlet() {
			protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				boolean handled = false;
				try {
					// The dispatcher records each action it receives and returns true only for
					// stop, after which the test expects no further dispatch and consume to return
					// true.
					handled = actions.consume((info, request, response) -> {
						seen.add(info.toString());
						return "stop".equals(info.name);
					}, req, resp);
				} catch (javax.servlet.ServletException e) { throw new IOException(e); }
				resp.getWriter().print(handled);
			}
		};
		try (Jetty jetty = new Jetty("/app").servlet(servlet, "/act").start()) {
			Jetty.Response r = Jetty.post(jetty.url("/act"), "application/x-www-form-urlencoded",
					"%24Action(save%2C7)=x&%24Action(delete)=y&plain=z&%24Action(stop)=&%24Action(zz)=");
			assertEquals("true", r.body);
		}
		// Actions arrive sorted by name rather than in posting order, and zz, which comes after
		// stop, is never seen. The test also expects triggered to match save by name although it
		// was posted with an argument.
		assertEquals("[delete, save (7), stop]", seen.toString());
		assertTrue(actions.triggered(new WebActions.Action("save")));
		assertFalse(actions.triggered(new WebActions.Action("zz")));
	}

	@Test
	public void urisRenderWithTheContextPath() throws Exception {
		HttpServlet servlet = new HttpServlet() {
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				resp.getWriter().print(new URI("/img").relative("a.png") + " " + ResourceURI.withoutContext("/css", "b.css").inContext(req)
						+ " " + ResourceURI.fromRelative("/c").inContext(req));
			}
		};
		Jetty jetty = new Jetty("/shop").servlet(servlet, "/*").listener(new WebAppURI_Listener());
		jetty.context.setDisplayName("shop");
		try {
			// No request has passed the listener before the server runs, so rendering must fail
			// with IllegalStateException naming the context shop.
			new URI("/x").toString();
			fail();
		} catch (IllegalStateException e) {
			assertTrue(e.getMessage().contains("shop"));
		}
		try (Jetty j = jetty.start()) {
			assertEquals("/shop/img/a.png /shop/css/b.css /c", Jetty.get(j.url("/")).body);
		}
	}

	/** A context with no display name (a null context name) lets its requests through. */
	@Test
	public void unnamedContextIsPassedOver() {
		// Both proxies answer every method with null, so the context has no display name; the test
		// passes when requestInitialized returns without throwing.
		InvocationHandler none = (p, m, a) -> null;
		ClassLoader cl = getClass().getClassLoader();
		new WebAppURI_Listener().requestInitialized(new ServletRequestEvent(
				(ServletContext) Proxy.newProxyInstance(cl, new Class<?>[] { ServletContext.class }, none),
				(ServletRequest) Proxy.newProxyInstance(cl, new Class<?>[] { HttpServletRequest.class }, none)));
	}
}
