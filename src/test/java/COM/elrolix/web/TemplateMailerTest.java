/*
 * Sends mail from a servlet with TemplateMailer: a JSP is rendered as the body and sent to an
 * in-process SMTP server whose host and port reach the mailer through system properties. Also
 * checks that a malformed recipient and sending with no recipient are refused.
 */
package COM.elrolix.web;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetup;

import COM.elrolix.test.Jetty;

public class TemplateMailerTest {
	/** One server for the class, named by the system properties the mailer reads. */
	@ClassRule public static GreenMailRule smtp = new GreenMailRule(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
	/**
	 * Holds the two JSP files served by the embedded web app.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void mailServer() {
		// The class rule starts the mail server before this runs, so its dynamic port is already
		// known here.
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
	}

	/**
	 * A servlet mails a JSP; its contentType picks the subtype, plain when it names none. A mailer
	 * given a host of its own does not send to the server of the mailers before it.
	 */
	@Test
	public void mailsRenderedJsp() throws Exception {
		// The page directive sets text/html; text.jsp sets no contentType, so it is sent as plain
		// text.
		Files.write(new File(tmp.getRoot(), "html.jsp").toPath(), "<%@ page\n contentType=\"text/html;charset=UTF-8\" %><p>Hi ${who}</p>".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(tmp.getRoot(), "text.jsp").toPath(), "Hi ${who}".getBytes(StandardCharsets.UTF_8));
		HttpServlet servlet = new HttpServlet() {
			@Override
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
				// Without an smtp parameter the argument is null.
				TemplateMailer mailer = new TemplateMailer(req.getParameter("smtp"));
				mailer.setSubject("Report");
				mailer.setFrom("server@example.org");
				mailer.addRecipient("ann@example.org");
				mailer.addRecipient("bob@example.org");
				req.setAttribute("who", "Ann");
				// The page is rendered with the request attribute "who" set just above.
				mailer.applyJSP(req.getParameter("page"), getServletContext(), req, resp);
				mailer.send();
				resp.getWriter().print("sent");
			}
		};
		try (Jetty jetty = new Jetty("/app").jsp(tmp.getRoot()).servlet(servlet, "/mail")) {
			jetty.start();
			assertEquals("sent", Jetty.get(jetty.url("/mail?page=/html.jsp")).body);
			assertEquals("sent", Jetty.get(jetty.url("/mail?page=/text.jsp")).body);
			// This mailer names its own host, so its mail does not reach the test server; its
			// answer is not checked.
			Jetty.get(jetty.url("/mail?page=/text.jsp&smtp=127.0.0.1"));
		}
		MimeMessage[] got = smtp.getReceivedMessages();
		// The server stores a copy per recipient, so two mails with two recipients each give 4,
		// with the html mail at 0 and 1 and the text mail at 2 and 3.
		assertEquals(4, got.length);
		assertEquals("Report", got[0].getSubject());
		assertEquals("server@example.org", got[0].getFrom()[0].toString());
		assertEquals(2, got[0].getAllRecipients().length);
		assertTrue(got[0].getContentType().startsWith("text/html"));
		assertEquals("<p>Hi Ann</p>", got[0].getContent().toString().trim());
		assertTrue(got[3].getContentType().startsWith("text/plain"));
		assertEquals("Hi Ann", got[3].getContent().toString().trim());
	}

	@Test
	public void refusesBadAddressAndMissingRecipient() throws Exception {
		TemplateMailer mailer = new TemplateMailer();
		try {
			// A doubled @ is refused at once with IllegalArgumentException.
			mailer.addRecipient("ann@@example.org");
			fail();
		} catch (IllegalArgumentException ex) {
		}
		try {
			// With no recipient added, send fails with IOException.
			mailer.send();
			fail();
		} catch (IOException ex) {
		}
	}
}
