package COM.elrolix.utility.gui;

import COM.elrolix.utility.gui.IGUIType.TypeName;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads published parameters into {@link IGUIType}s.
 * <p>A GUI line holds these parts, separated by white space:</p>
 * <pre>[OPTIONAL] TYPE NAME [CONFIG] CAPTION</pre>
 * <ul><li><code>OPTIONAL</code>: the parameter may be left empty; without it, it is required.</li>
 * <li><code>TYPE</code>: one of the {@link IGUIType.TypeName} names, in upper case.</li>
 * <li><code>NAME</code>: the parameter name.</li>
 * <li><code>CONFIG</code>: only for the types that take one. For CHOICE, LISTBOX and
 * STRING_OR_CHOICE the options separated by <code>%</code>, each both key and caption; for
 * LOOKUP_CHOICE and LOOKUP_LISTBOX the options separated by <code>%</code>, each a key and a
 * caption joined by a comma; for POLL_INTERVAL the units and the minimum value joined by
 * <code>%</code>, either of which may be empty.</li>
 * <li><code>CAPTION</code>: the rest of the line, which may be empty.</li></ul>
 * <p>NAME and CONFIG may be written in double quotes to hold spaces. For example:</p>
 * <pre>OPTIONAL LOOKUP_CHOICE FORMAT "csv,Comma separated%xls,Spreadsheet" Output format
 *POLL_INTERVAL EVERY minutes%5 Poll every</pre>
 * <p>A line that does not follow this notation is refused with a {@link GUILinesException}.
 * The nine-argument form takes the same TYPE and CONFIG, except that POLL_INTERVAL takes its
 * units and minimum value from their own arguments.</p>
 */
public class DefaultGUITypeFactory implements IGUITypeFactory {
	private static final String kOptional = "OPTIONAL";
	/** One part of a GUI line, quoted or bare, after the previous one and before white space or the end. */
	private static final Pattern kPart = Pattern.compile("\\G\\s*(?:\"([^\"]*)\"|([^\\s\"]+))(?=\\s|$)");
	/** One key of a list box value, quoted or bare. */
	private static final Pattern kKey = Pattern.compile("\"([^\"]*)\"|([^\\s\"]+)");

	@Override
	public IGUIType create(String sGUILine) throws GUILinesException {
		if (sGUILine == null) throw new GUILinesException("No GUI line");
		Matcher m = kPart.matcher(sGUILine);
		String sPart = part(m, sGUILine);
		boolean bOptional = sPart.equals(kOptional);
		if (bOptional) sPart = part(m, sGUILine);
		TypeName type = typeOf(sPart);
		String sName = part(m, sGUILine);
		String sConfig = null, sUnits = null, sMinValue = null;
		if (type == TypeName.POLL_INTERVAL) {
			String[] asPoll = part(m, sGUILine).split("%", -1);
			if (asPoll.length != 2) throw new GUILinesException("POLL_INTERVAL takes units%minimum: " + sGUILine);
			sUnits = asPoll[0];
			sMinValue = asPoll[1];
		} else if (isListable(type)) {
			sConfig = part(m, sGUILine);
		}
		String sCaption = sGUILine.substring(m.end()).trim();
		return make(type, sName, bOptional, sConfig, sCaption, null, null, sUnits, sMinValue);
	}

	@Override
	public IGUIType create(String sType, String sName, boolean bOptional, String sConfig, String sLabel,
			String sHint, String sParent, String sUnits, String sMinValue) throws GUILinesException {
		return make(typeOf(sType), sName, bOptional, sConfig, sLabel, sHint, sParent, sUnits, sMinValue);
	}

	private static String part(Matcher m, String sGUILine) throws GUILinesException {
		if (!m.find()) throw new GUILinesException("GUI line does not follow [OPTIONAL] TYPE NAME [CONFIG] CAPTION: " + sGUILine);
		return m.group(1) != null ? m.group(1) : m.group(2);
	}

	private static TypeName typeOf(String sType) throws GUILinesException {
		try {
			return TypeName.valueOf(String.valueOf(sType));
		} catch (IllegalArgumentException e) {
			throw new GUILinesException("Unknown GUI type '" + sType + "'");
		}
	}

	private static boolean isListable(TypeName type) {
		switch (type) {
			case CHOICE:
			case LOOKUP_CHOICE:
			case LISTBOX:
			case LOOKUP_LISTBOX:
			case STRING_OR_CHOICE:
				return true;
			default:
				return false;
		}
	}

	private static IGUIType make(TypeName type, String sName, boolean bOptional, String sConfig, String sLabel,
			String sHint, String sParent, String sUnits, String sMinValue) throws GUILinesException {
		if (sName == null) throw new GUILinesException("GUI type " + type + " has no name");
		GUIType guit = isListable(type) ? new ListableGUIType(options(type, sName, sConfig)) : new GUIType();
		guit.type_ = type;
		guit.name_ = sName;
		guit.optional_ = bOptional;
		guit.caption_ = sLabel;
		guit.hint_ = sHint;
		guit.parent_ = sParent;
		guit.units_ = sUnits;
		guit.minvalue_ = sMinValue;
		return guit;
	}

	private static List<IListableOption> options(TypeName type, String sName, String sConfig) throws GUILinesException {
		if (sConfig == null || sConfig.isEmpty()) throw new GUILinesException(type + " " + sName + " has no options");
		boolean bLookup = type == TypeName.LOOKUP_CHOICE || type == TypeName.LOOKUP_LISTBOX;
		List<IListableOption> list = new ArrayList<>();
		for (String sOption : sConfig.split("%", -1)) {
			int nComma = sOption.indexOf(',');
			if (!bLookup) {
				list.add(new Option(sOption, sOption));
			} else if (nComma < 0) {
				throw new GUILinesException(type + " " + sName + " option '" + sOption + "' is not key,caption");
			} else {
				list.add(new Option(sOption.substring(0, nComma), sOption.substring(nComma+1)));
			}
		}
		return list;
	}

	private static class Option implements IListableOption {
		private final String key_;
		private final String caption_;

		Option(String sKey, String sCaption) {
			key_ = sKey;
			caption_ = sCaption;
		}

		@Override public String getKey() { return key_; }
		@Override public String getCaption() { return caption_; }
	}

	private static class GUIType implements IGUIType {
		TypeName type_;
		String name_, caption_, hint_, parent_, units_, minvalue_;
		boolean optional_;

		@Override public TypeName getType() { return type_; }
		@Override public String getName() { return name_; }
		@Override public String getCaption() { return caption_; }
		@Override public String getHint() { return hint_; }
		@Override public String getParent() { return parent_; }
		@Override public String getUnits() { return units_; }
		@Override public String getMinValue() { return minvalue_; }
		@Override public boolean isOptional() { return optional_; }

		/**
		 * A textarea for TEXT_EDIT, a password input for PASSWORD, else a text input.
		 */
		@Override
		public Node toWidgetXHTML(Document doc, String sValue) {
			Element elem;
			if (type_ == TypeName.TEXT_EDIT) {
				elem = doc.createElement("textarea");
				elem.appendChild(doc.createTextNode(sValue == null ? "" : sValue));
			} else {
				elem = doc.createElement("input");
				elem.setAttribute("type", type_ == TypeName.PASSWORD ? "password" : "text");
				if (sValue != null) elem.setAttribute("value", sValue);
			}
			elem.setAttribute("name", name_);
			return elem;
		}
	}

	private static class ListableGUIType extends GUIType implements IListableGUIType {
		private final List<IListableOption> options_;

		ListableGUIType(List<IListableOption> options) {
			options_ = options;
		}

		@Override public List<IListableOption> getOptions() { return options_; }

		/**
		 * A select for the choice types, a multiple select for the list boxes, whose value holds
		 * the selected keys separated by white space, each bare or in double quotes. STRING_OR_CHOICE
		 * takes any text, so it gets a text input.
		 */
		@Override
		public Node toWidgetXHTML(Document doc, String sValue) {
			if (type_ == TypeName.STRING_OR_CHOICE) return super.toWidgetXHTML(doc, sValue);
			Element elem = doc.createElement("select");
			elem.setAttribute("name", name_);
			Set<String> setSelected = new HashSet<>();
			if (type_ == TypeName.LISTBOX || type_ == TypeName.LOOKUP_LISTBOX) {
				elem.setAttribute("multiple", "multiple");
				for (Matcher m = kKey.matcher(sValue == null ? "" : sValue); m.find(); ) {
					setSelected.add(m.group(1) != null ? m.group(1) : m.group(2));
				}
			} else {
				setSelected.add(sValue);
			}
			for (IListableOption opt : options_) {
				Element ndOption = doc.createElement("option");
				ndOption.setAttribute("value", opt.getKey());
				if (setSelected.contains(opt.getKey())) ndOption.setAttribute("selected", "selected");
				ndOption.appendChild(doc.createTextNode(opt.getCaption()));
				elem.appendChild(ndOption);
			}
			return elem;
		}
	}
}
