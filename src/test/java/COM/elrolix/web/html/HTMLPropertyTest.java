/*
 * Checks that HTMLProperty parses a full HTML document into a div that stands in for its body,
 * derives the plain text by dropping tags, and keeps only the raw input when parsing fails.
 */
package COM.elrolix.web.html;

import static org.junit.Assert.*;

import org.junit.Test;

public class HTMLPropertyTest {
	@Test
	public void wellFormedMarkupGivesItsBody() {
		HTMLProperty p = new HTMLProperty("<html><body style=\"color:red\">This is <b>bold</b></body></html>");
		assertTrue(p.isParsed());
		// The body element becomes a div, and its style attribute is carried over unchanged.
		assertEquals("<div style=\"color:red\">This is <b>bold</b></div>", p.getHTML());
		assertEquals("This is bold", p.getPlain());
		assertEquals(p.getHTML(), p.getValue());
	}

	@Test
	public void xhtmlWithItsNamespaceGivesItsBody() {
		HTMLProperty p = new HTMLProperty("<html xmlns=\"http://www.w3.org/1999/xhtml\"><body>Plain <i>text</i></body></html>");
		assertEquals("<div>Plain <i>text</i></div>", p.getHTML());
		assertEquals("Plain text", p.getPlain());
	}

	@Test
	public void malformedMarkupFallsBack() {
		HTMLProperty p = new HTMLProperty("<b>open");
		assertFalse(p.isParsed());
		assertNull(p.getHTML());
		assertEquals("<b>open", p.getValue());
		// Markup with no html or body wrapper yields no plain text.
		assertNull(new HTMLProperty("<p>no body</p>").getPlain());
	}
}
