/*
 * Serves JSP pages that use the ws:gui tag from an embedded Jetty and checks the HTML form rows
 * the tag writes. The rows are built for a service and a workspace fetched through a server
 * session. page writes each JSP into a temporary folder, which Jetty uses as its JSP root. The
 * service and workspace go into context attributes so that ${service} and ${workspace} resolve.
 */
package COM.elrolix.webservices.utility.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.test.Jetty;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServiceGUITagTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private void page(String sName, String sAttributes) throws Exception {
		// Each page holds the taglib directive and a table that wraps one gui tag with the given
		// extra attributes.
		Files.write(new File(tmp.getRoot(), sName).toPath(), ("<%@ taglib prefix=\"ws\" uri=\"http://elrolix.com/webservices/tags\" %>"
				+ "<table><ws:gui service=\"${service}\" workspace=\"${workspace}\" " + sAttributes + "/></table>").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The service's schema has FORMAT (a required choice) and EMAIL (an optional text); the
	 * workspace stores SHAPE and me@example.org for them.
	 */
	@Test
	public void formRowsInAJspPage() throws Exception {
		System.setProperty("fmeserver.standin", "src/test/resources/fmeserver-standin.txt");
		IFMEServerSession session = FMEServer.createServerSession();
		session.init(session.createServerConnectionInfo("127.0.0.1", 7071, "admin", "adminpw"), new HashMap<String,String>());
		page("form.jsp", "prefix=\"p_\" requiredClass=\"req\" input-width=\"30\"");
		page("bad.jsp", "colour=\"red\"");
		// The context attributes are set before start, so they are in place for the first request.
		try (Jetty jetty = new Jetty("/").jsp(tmp.getRoot())) {
			jetty.context.setAttribute("service", session.getRepositoryManager().getService("fmedatadownload"));
			jetty.context.setAttribute("workspace", session.getRepositoryManager().getRepository("Samples").getWorkspace("austinDownload.fmw"));
			jetty.start();
			// p_FORMAT=ACAD in the query replaces the workspace's SHAPE, so ACAD is selected. The
			// p_ prefix goes on each field name, requiredClass marks the asterisk for the required
			// FORMAT, and input-width becomes size="30". EMAIL, which is not in the query, shows
			// the workspace's value.
			Jetty.Response res = Jetty.get(jetty.url("/form.jsp?p_FORMAT=ACAD"));
			assertEquals(200, res.status);
			// Runs of whitespace are collapsed so the match does not depend on the tag's line
			// breaks; the raw body is the failure message.
			assertTrue(res.body, res.body.replaceAll("\\s+", " ").matches(".*<table> <tr> <td>Format</td> <td noWrap=\"1\"> <select name=\"p_FORMAT\">"
					+ " <option value=\"ACAD\" selected=\"selected\">ACAD</option> <option value=\"SHAPE\">SHAPE</option> </select>"
					+ " <span class=\"req\">\\*</span> </td> </tr> <tr> <td>Email address</td> <td noWrap=\"1\">"
					+ " <input type=\"text\" value=\"me@example.org\" name=\"p_EMAIL\" size=\"30\"> </td> </tr></table>.*"));
			// An unknown tag attribute makes the page fail with a 500.
			assertEquals(500, Jetty.get(jetty.url("/bad.jsp")).status);
		}
		session.disconnect();
	}
}
