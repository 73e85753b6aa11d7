/*
 * Runs ELExpressionAdapter inside a servlet in an embedded Jetty, resolving variables through a
 * JSP page context, and compares the three results joined by "|".
 */
package COM.elrolix.web;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.Collections;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.el.VariableResolver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import COM.elrolix.test.Jetty;
import COM.elrolix.web.template.ELExpressionAdapter;

/** A web application outside the template package evaluates an expression through the EL API. */
public class ELExpressionAdapterTest {
	/**
	 * Serves as the JSP root for the embedded server, so page contexts can be created.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** Evaluates with the variable resolver of a JSP page context: found, wrong type, unknown. */
	@Test
	public void evaluatesThroughJspVariableResolver() throws Exception {
		HttpServlet servlet = new HttpServlet() {
			@Override
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
				req.setAttribute("user", Collections.singletonMap("name", "Ann"));
				// The page context's resolver finds the "user" request attribute set just above.
				VariableResolver vr = JspFactory.getDefaultFactory().getPageContext(this, req, resp, null, true, 8192, true).getVariableResolver();
				try {
					// user.name resolves through the single-entry map to "Ann".
					String s = new ELExpressionAdapter("${user.name}", String.class).evaluate(vr) + "|";
					try {
						// Converting the whole map to String fails with the JSP EL exception,
						// which is recorded as "refused".
						s += new ELExpressionAdapter("${user}", String.class).evaluate(vr);
					} catch (javax.servlet.jsp.el.ELException ex) {
						s += "refused";
					}
					resp.getWriter().print(s + "|" + new ELExpressionAdapter("nobody.name", String.class).evaluate(vr));
				} catch (Exception ex) {
					throw new ServletException(ex);
				}
			}
		};
		// JSP is enabled before start so that the default JspFactory can create a page context.
		try (Jetty jetty = new Jetty("/").jsp(tmp.getRoot()).servlet(servlet, "/el").start()) {
			assertEquals("Ann|refused|null", Jetty.get(jetty.url("/el")).body);
		}
	}
}
