package COM.elrolix.utility.gui;

import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static entry points that pair the default factory with an HTML, XHTML or Sencha formatter.
 */
public class GUITypesHelper {
	public static IGUITypeFactory createDefaultFactory() {
		return new DefaultGUITypeFactory();
	}
	
	/**
	 * The default formatter is the XHTML one, not the HTML one.
	 */
	public static IGUITypeFormatter createDefaultFormatter() {
		return new XHTMLGUITypeFormatter();
	}

	/**
	 * Converts the published parameters of a category into HTML
	 * widgets with descriptive captions, hints and tooltips.
	 * @param acc Published parameter container, and source of the above definitions
	 * @param sCategory Published parameter category
	 * @return HTML-encoded widget declaration/caption/tooltip settings
	 * @throws GUILinesException
	 */
	static public String toDefaultHTML(IFMEPropertyAccessor acc, String sCategory) throws GUILinesException {
		return new HTMLGUITypeFormatter().toNative(createDefaultFactory(), acc, sCategory, null);
	}

	/**
	 * Converts the published parameters of a category into XHTML
	 * widget rows with descriptive captions, hints and tooltips.
	 * @param acc Published parameter container, and source of the above definitions
	 * @param sCategory Published parameter category
	 * @return XHTML widget declaration/caption/tooltip nodeset
	 * @throws GUILinesException
	 */
	static public NodeList toDefaultXHTML(IFMEPropertyAccessor acc, String sCategory) throws GUILinesException {
		// The null defaults map means each property's own value is used.
		return new XHTMLGUITypeFormatter().toNative(createDefaultFactory(), acc, sCategory, null);
	}

	/**
	 * Converts a single GUI line into an HTML string, applying the
	 * given default value.
	 * @param sGUILine Raw entry text, describing a single published parameter
	 * @param sDefaultValue Default value for the widget, or <code>null</code>
	 * @return HTML-encoded widget declaration
	 * @throws GUILinesException
	 */
	public static String toDefaultHTML(String sGUILine, String sDefaultValue) throws GUILinesException {
		// The line is parsed by the default factory, which throws GUILinesException on failure.
		return new HTMLGUITypeFormatter().toNative(createDefaultFactory().create(sGUILine), sDefaultValue);
	}
	
	/**
	 * Converts a single GUI line into an XHTML DOM node, applying the
	 * given default value.
	 * @param sGUILine Raw entry text, describing a single published parameter
	 * @param sDefaultValue Default value for the widget, or <code>null</code>
	 * @return XHTML DOM widget declaration
	 * @throws GUILinesException
	 */
	public static Node toDefaultXHTML(String sGUILine, String sDefaultValue) throws GUILinesException {
		return new XHTMLGUITypeFormatter().toNative(createDefaultFactory().create(sGUILine), sDefaultValue);
	}

	/**
	 * Converts a single GUI line into a Sencha control declaration.
	 * @param sGUILine Raw entry text, describing a single published parameter
	 * @param sDefaultValue Default value for the widget, or <code>null</code>
	 * @return Sencha configuration for the single published parameter definition
	 * @throws GUILinesException
	 */
	public static JSONObject toDefaultSenchaDeclaration(String sGUILine, String sDefaultValue) throws GUILinesException {
		return new SenchaGUITypeFormatter().toNative(createDefaultFactory().create(sGUILine), sDefaultValue);
	}

	/**
	 * Converts the published parameters of a category into an array of Sencha
	 * component configurations, including descriptive captions, hints and tooltips.
	 * @param acc Published parameter container, and source of the above definitions
	 * @param sCategory Published parameter category
	 * @return Array of Sencha component configurations
	 * @throws GUILinesException
	 */
	public static JSONArray toDefaultSenchaDeclaration(IFMEPropertyAccessor acc, String sCategory) throws GUILinesException {
		// The null defaults map means each property's own value is used.
		return new SenchaGUITypeFormatter().toNative(createDefaultFactory(), acc, sCategory, null);
	}

	/*
	 * Flags which may appear in the space-separated "gui_flags" attribute.
	 * <ul><li><code>OPTIONAL</code>: the widget may be left empty.</li></ul>
	 */
	enum WidgetFlag {
		OPTIONAL
	}
	
	/**
	 * A null string counts as empty. Tokens are split on single spaces, and duplicates collapse in
	 * the set. Matching is case-sensitive, so "OPTIONAL x OPTIONAL" gives {OPTIONAL}, while
	 * "optional" gives an empty set.
	 */
	static EnumSet<WidgetFlag> extractFlags(String sFlags) {
		Set<String> setFlags = new HashSet<>(Arrays.asList((sFlags == null ? "" : sFlags).split(" ")));
		EnumSet<WidgetFlag> set = EnumSet.noneOf(WidgetFlag.class);
		for (String sFlag : setFlags) {
			try {
				set.add(WidgetFlag.valueOf(sFlag));
			} catch (IllegalArgumentException e) {
				// Unknown names, and the empty tokens left by doubled spaces, are skipped instead
				// of failing the whole line.
				continue;
			}
		}
		return set;
	}
}
