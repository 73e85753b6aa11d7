/*
 * Drives GUITypesHelper from single parameter lines and from a workspace's category GUI, and
 * checks its three outputs: an HTML string, a DOM node and a JSON declaration. Single-line tests
 * parse a line of the form [OPTIONAL] TYPE NAME [choices] caption. Category tests read a workspace
 * from a server session configured by the fmeserver.standin system property. The factory test
 * lists lines that must be refused with GUILinesException.
 */
package COM.elrolix.utility.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMEServerSession;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GUITypesHelperTest {
	/**
	 * OPTIONAL makes blanks allowed; the quoted list holds value,caption pairs separated by %, and
	 * the remaining words form the caption.
	 */
	private static final String kLine = "OPTIONAL LOOKUP_CHOICE FORMAT \"csv,Comma separated%xls,Spreadsheet\" Output format";

	@Test
	public void oneLineWithDefault() throws Exception {
		// The caption sits in a div before the widget, and the option whose value equals the given
		// default, here xls, gets selected="selected".
		assertEquals("\n<div>Output format\n  <select name=\"FORMAT\">\n"
				+ "    <option value=\"csv\">Comma separated</option>\n"
				+ "    <option value=\"xls\" selected=\"selected\">Spreadsheet</option>\n  </select>\n</div>",
				GUITypesHelper.toDefaultHTML(kLine, "xls"));

		// With csv as the value, it is the first option (item 0) that is selected.
		Element div = (Element)GUITypesHelper.toDefaultXHTML(kLine, "csv");
		Element select = (Element)div.getElementsByTagName("select").item(0);
		assertEquals("FORMAT", select.getAttribute("name"));
		assertEquals("selected", ((Element)select.getElementsByTagName("option").item(0)).getAttribute("selected"));

		// The store wraps the options together with their count (total 2) and a success flag.
		JSONObject obj = GUITypesHelper.toDefaultSenchaDeclaration(kLine, "xls");
		assertEquals("combo", obj.get("xtype"));
		assertEquals("Output format", obj.get("fieldLabel"));
		assertEquals("xls", obj.get("value"));
		assertEquals(true, obj.get("allowBlank"));
		assertEquals("{\"total\":2,\"success\":true,\"options\":[{\"caption\":\"Comma separated\",\"value\":\"csv\"},"
				+ "{\"caption\":\"Spreadsheet\",\"value\":\"xls\"}]}", obj.getJSONObject("store").get("data").toString());
	}

	/** The category GUI of the stand-in workspace holds CLIP_AREA, COORDSYS, FORMAT with global IDs 2, 0, 1. */
	@Test
	public void categoryInGlobalIdOrder() throws Exception {
		System.setProperty("fmeserver.standin", "src/test/resources/fmeserver-standin.txt");
		IFMEServerSession session = FMEServer.createServerSession();
		// The session is disconnected before the accessor is used, so the three formatters must
		// work from what the accessor already holds.
		session.init(session.createServerConnectionInfo("127.0.0.1", 7071, "admin", "adminpw"), new HashMap<String,String>());
		IFMEPropertyAccessor acc = session.getRepositoryManager().getRepository("Samples").getWorkspace("austinDownload.fmw").getPropertyAccessor();
		session.disconnect();

		String sHTML = GUITypesHelper.toDefaultHTML(acc, "GUI");
		// A category yields one table row per parameter, caption cell then widget cell, with no
		// surrounding div; (?s) lets .* cross line breaks.
		assertTrue(sHTML, sHTML.matches("(?s)\\s*<tr>\\s*<td>Coordinate system</td>.*"
				+ "<option value=\"LL84\" selected=\"selected\">Lat/long</option>.*"
				+ "<td>Format</td>.*<option value=\"SHAPE\" selected=\"selected\">SHAPE</option>.*"
				+ "<td>Clip area</td>\\s*<td noWrap=\"1\">\\s*<textarea name=\"CLIP_AREA\"></textarea>\\s*</td>\\s*</tr>"));

		NodeList rows = GUITypesHelper.toDefaultXHTML(acc, "GUI");
		assertEquals(3, rows.getLength());
		// Row 1 is FORMAT, and its first cell's text node is the caption.
		assertEquals("Format", rows.item(1).getFirstChild().getFirstChild().getNodeValue());

		JSONArray arr = GUITypesHelper.toDefaultSenchaDeclaration(acc, "GUI");
		assertEquals("COORDSYS", arr.getJSONObject(0).get("name"));
		assertEquals("UTM zone 14", arr.getJSONObject(0).getJSONObject("store").getJSONObject("data").getJSONArray("options").getJSONObject(1).get("caption"));
		// For FORMAT the caption "Output format" becomes the tooltip, the default SHAPE becomes
		// the value, and allowBlank false shows that the parameter is required.
		assertEquals("Output format", arr.getJSONObject(1).get("tooltip"));
		assertEquals("SHAPE", arr.getJSONObject(1).get("value"));
		assertEquals(false, arr.getJSONObject(1).get("allowBlank"));
		assertEquals("textarea", arr.getJSONObject(2).get("xtype"));
		assertEquals(true, arr.getJSONObject(2).get("allowBlank"));
	}

	/**
	 * Keeps only the widget markup. The output begins "\n<div>caption", so searching for '<' from
	 * index 3 skips the div's own tag and lands on the widget; the text is then cut at the last
	 * "</div>" and trimmed.
	 */
	private static String widget(String sLine, String sValue) throws Exception {
		String sHTML = GUITypesHelper.toDefaultHTML(sLine, sValue);
		return sHTML.substring(sHTML.indexOf('<', 3), sHTML.lastIndexOf("</div>")).trim();
	}

	@Test
	public void widgetOfEachType() throws Exception {
		// The value is HTML-escaped, so a<b becomes a&lt;b.
		assertEquals("<input type=\"text\" value=\"a&lt;b\" name=\"T\">", widget("OPTIONAL TEXT T", "a<b"));
		// A null value produces no value attribute, and STRING_OR_CHOICE renders as a plain text
		// input.
		assertEquals("<input type=\"text\" name=\"S\">", widget("OPTIONAL STRING_OR_CHOICE S x%y", null));
		assertEquals("<input type=\"password\" value=\"pw\" name=\"P\">", widget("OPTIONAL PASSWORD P Key", "pw"));
		assertEquals("<textarea name=\"E\">two words</textarea>", widget("OPTIONAL TEXT_EDIT E Notes", "two words"));
		// A list box value is space-separated, and quotes keep spaces inside an item, so "a \"c
		// d\"" selects both a and "c d".
		assertEquals("<select name=\"L\" multiple=\"multiple\">\n"
				+ "    <option value=\"a\" selected=\"selected\">Ay</option>\n"
				+ "    <option value=\"b\">Bee</option>\n"
				+ "    <option value=\"c d\" selected=\"selected\">Cee</option>\n  </select>",
				widget("OPTIONAL LOOKUP_LISTBOX L \"a,Ay%b,Bee%c d,Cee\" Layers", "a \"c d\""));
		// A required widget is followed by its asterisk
		assertTrue(GUITypesHelper.toDefaultHTML("INTEGER N Count", "3").endsWith("name=\"N\">  \n  <span>*</span>\n</div>"));
	}

	@Test
	public void refusedLines() throws Exception {
		DefaultGUITypeFactory factory = new DefaultGUITypeFactory();
		// These are refused in turn: no line, an empty line, a flag without a type, a type without
		// a name, a lower-case type, an unknown type, a choice type without its list, a lookup
		// entry without a caption, a poll interval with no %, an unclosed quote, and a quote
		// inside an unquoted list.
		for (String sLine : new String[] { null, "", "OPTIONAL", "TEXT", "text T Caption", "OPTIONAL BOX B Caption",
				"CHOICE C", "LOOKUP_CHOICE C a,Ay%b Pick", "POLL_INTERVAL P 5 Every", "TEXT \"T Caption",
				"CHOICE C a%\"b c\" Pick" }) {
			try {
				factory.create(sLine);
				fail(sLine);
			} catch (GUILinesException e) {
				// refused
			}
		}
		try {
			// The nine-argument create refuses a null first argument.
			factory.create(null, "N", false, null, "Label", null, null, null, null);
			fail();
		} catch (GUILinesException e) {
			// refused
		}
		// A missing caption comes back as an empty string, not null, and quotes let a name contain
		// a space.
		assertEquals("", factory.create("TEXT T").getCaption());
		assertEquals("T Caption", factory.create("TEXT \"T Caption\"").getName());
	}
}
