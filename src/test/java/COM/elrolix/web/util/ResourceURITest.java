/*
 * Renders two ResourceURI values inside a JSP served by an embedded Jetty under the context path
 * /app.
 */
package COM.elrolix.web.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import COM.elrolix.test.Jetty;

public class ResourceURITest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** In a JSP page, a URI without context gets the context path in front; a relative one not. */
	@Test
	public void inContextOfJspPage() throws Exception {
		// A bar separates both results: the context-free URI gains /app, while the relative chain
		// x/y plus z only gets a leading slash.
		Files.write(new File(tmp.getRoot(), "uri.jsp").toPath(), ("<%@ page import=\"COM.elrolix.web.util.ResourceURI\" %>"
				+ "<%= ResourceURI.withoutContext(\"/img\", \"a.png\").inContext(pageContext) %>|"
				+ "<%= ResourceURI.fromRelative(\"x/y\").relative(\"z\").inContext(pageContext) %>").getBytes(StandardCharsets.UTF_8));
		try (Jetty jetty = new Jetty("/app").jsp(tmp.getRoot())) {
			jetty.start();
			assertEquals("/app/img/a.png|/x/y/z", Jetty.get(jetty.url("/uri.jsp")).body.trim());
		}
	}
}
