/*
 * Tests URLRewriteFilter in an /app context in front of two Echo servlets. Mappings hold quoted
 * patterns with tags and globs, separated by ";" or a newline, with an optional #( )# comment. The
 * arrow picks the action: "->" forwards while the target still sees the public request, "~>"
 * forwards with the target's own URL, and "=>" answers with a 302 redirect. Targets fill in tags
 * with ${name} and the glob with @{GLOB}.
 */
package COM.elrolix.web.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import COM.elrolix.test.Jetty;

public class URLRewriteFilterTest
{
	static final String MAPPINGS = "#( pages )# \"/pub/{id}/[rest]\" -> \"/int/${id}/@{GLOB}\";\n"
			+ "\"/plain/{id}\" ~> \"/int/${id}\"\n"
			+ "\"/old/v{id}\" => \"/new/${id}\";\n"
			+ "\"/gone/{id}\" -> \"/int/${nope}/x\";\n"
			+ "\"/bad/[x]/y\" -> \"/int/bad\"";
	static Jetty jetty;

	/** Echoes what a forwarded request shows its target. */
	static class Echo extends HttpServlet
	{
		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
		{
			URLRewriteFilter.MappedRequestInfo info = URLRewriteFilter.getInfo(req);
			// The output runs URL|URI|servlet path|path info|public URI|mapped URI, with a single
			// null when getInfo returns nothing.
			resp.getWriter().print(req.getRequestURL() + "|" + req.getRequestURI() + "|" + req.getServletPath() + "|"
					+ req.getPathInfo() + "|" + (info == null ? null : info.requestURI + "|" + info.mappedURI));
		}
	}

	static Jetty app(String... filterParams) throws Exception
	{
		return new Jetty("/app").servlet(new Echo(), "/int/*").servlet(new Echo(), "/other")
				.filter(new URLRewriteFilter(), "/*", filterParams).start();
	}

	@BeforeClass
	public static void start() throws Exception
	{
		jetty = app("mappings", MAPPINGS);
	}

	@AfterClass
	public static void stop() throws Exception
	{
		jetty.close();
	}

	@Test
	public void forwardKeepsPublicRequest() throws Exception
	{
		// After "->" the target sees the public URL and URI, and getInfo records the mapped URI
		// /int/7/a/b.
		assertEquals(jetty.url("/pub/7/a/b") + "|/app/pub/7/a/b|/pub/7/a/b|/7/a/b|/app/pub/7/a/b|/int/7/a/b",
				Jetty.get(jetty.url("/pub/7/a/b")).body);
		// the target gets the path info decoded once
		assertTrue(Jetty.get(jetty.url("/pub/7/a+b%25c")).body.contains("|/7/a+b%c|"));
	}

	@Test
	public void plainForwardAndRedirect() throws Exception
	{
		// After "~>" the target sees its own URL, servlet path /int and path info /5, while
		// getInfo still records the public /app/plain/5.
		assertEquals(jetty.url("/int/5") + "|/app/int/5|/int|/5|/app/plain/5|/int/5", Jetty.get(jetty.url("/plain/5")).body);
		Jetty.Response r = Jetty.get(jetty.url("/old/v5"));
		assertEquals(302, r.status);
		assertTrue(r.header("Location"), r.header("Location").endsWith("/app/new/5"));
	}

	@Test
	public void emptyGlobAndMissingTag() throws Exception
	{
		// With no segments left, the glob expands to nothing, giving /int/7; the unknown tag
		// ${nope} also expands to nothing, so /int/${nope}/x becomes /int/x.
		assertTrue(Jetty.get(jetty.url("/pub/7")).body.endsWith("|/int/7"));
		assertTrue(Jetty.get(jetty.url("/gone/3")).body.endsWith("|/int/x"));
	}

	@Test
	public void unmatchedGoesDownTheChainOrGets404() throws Exception
	{
		// Requests that match no pattern go on down the chain to the servlet, where getInfo
		// returns null.
		assertEquals(jetty.url("/other") + "|/app/other|/other|null|null", Jetty.get(jetty.url("/other")).body);
		// the invalid "/bad/[x]/y" mapping is left out
		assertEquals(404, Jetty.get(jetty.url("/bad/x/y")).status);
		// With servlet-fallback set to "no", unmatched requests get 404 while mapped ones still
		// reach their target.
		try (Jetty strict = app("mappings", MAPPINGS, "servlet-fallback", "no"))
		{
			assertEquals(404, Jetty.get(strict.url("/other")).status);
			assertEquals(200, Jetty.get(strict.url("/plain/1")).status);
		}
	}

	@Test
	public void invalidMappingsFailInit() throws Exception
	{
		Jetty bad = new Jetty("/app").filter(new URLRewriteFilter(), "/*", "mappings", "/a -> /b");
		try
		{
			bad.start();
			fail();
		}
		catch (Exception e)
		{
			// Mappings that do not parse stop the filter's init, with a message that starts with
			// the mappings text.
			assertTrue(e.getMessage(), e.getMessage().startsWith("Mappings '/a -> /b' not valid"));
		}
		finally
		{
			bad.close();
		}
	}
}
