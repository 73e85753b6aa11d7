/*
 * Checks the JSON that SenchaGUITypeFormatter4 builds from lines parsed by DefaultGUITypeFactory.
 * List types carry a flat options array with a force flag, choice types carry a combo store, and
 * every result records its parameter type under _guitype.
 */
package COM.elrolix.utility.gui;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class SenchaGUITypeFormatter4Test {
	private final DefaultGUITypeFactory factory = new DefaultGUITypeFactory();

	private JSONObject sencha(String sLine, String sValue) throws Exception {
		// Parses the line and formats it in one step; each call uses a new formatter.
		return new SenchaGUITypeFormatter4().toNative(factory.create(sLine), sValue);
	}

	@Test
	public void listTypes() throws Exception {
		JSONObject obj = sencha("LOOKUP_LISTBOX L a,Ay%b,Bee Layers", "a b");
		// force is true for a lookup list box and false for STRING_OR_CHOICE, which also takes
		// free text.
		assertEquals(true, obj.get("force"));
		assertEquals("[{\"caption\":\"Ay\",\"value\":\"a\"},{\"caption\":\"Bee\",\"value\":\"b\"}]", obj.getJSONArray("options").toString());
		assertEquals("Layers", obj.get("fieldLabel"));
		assertEquals("a b", obj.get("value"));
		assertEquals(false, obj.get("allowBlank"));
		assertEquals("LOOKUP_LISTBOX", obj.get("_guitype").toString());
		obj = sencha("OPTIONAL STRING_OR_CHOICE S x%y Free", null);
		assertEquals(false, obj.get("force"));
		assertEquals(2, obj.getJSONArray("options").length());
		assertEquals(true, obj.get("allowBlank"));
		// A null value leaves the value key out rather than setting it to null.
		assertEquals(false, obj.has("value"));
	}

	@Test
	public void choiceTypes() throws Exception {
		// A plain CHOICE has no captions, so each entry serves as both caption and value.
		JSONObject obj = sencha("CHOICE C x%y Pick", "y");
		assertEquals("combo", obj.get("xtype"));
		assertEquals("value", obj.get("valueField"));
		assertEquals("caption", obj.get("displayField"));
		assertEquals("[{\"caption\":\"x\",\"value\":\"x\"},{\"caption\":\"y\",\"value\":\"y\"}]",
				obj.getJSONObject("store").getJSONArray("data").toString());
		assertEquals("CHOICE", obj.get("_guitype").toString());
	}

	@Test
	public void otherTypesFromTheParent() throws Exception {
		// A password line becomes a textfield whose input type is password.
		JSONObject obj = sencha("PASSWORD P Secret", null);
		assertEquals("textfield", obj.get("xtype"));
		assertEquals("password", obj.get("inputType"));
		assertEquals("PASSWORD", obj.get("_guitype").toString());
	}
}
