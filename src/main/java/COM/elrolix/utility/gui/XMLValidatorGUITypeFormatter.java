/*
 * Turns GUI field definitions into pairs of dom4j elements: an "element" naming and labelling the
 * field, and a "rule" whose "for" attribute points back at that name. Both list-building methods
 * first turn each input into an IGUIType through the factory, then hand it to
 * toNative(IGUIType,String), which fills one fresh RuleElementPair. The rule gets a "required"
 * child unless the field is optional, then children chosen by the field's type. Types not named in
 * the switch get no further rule children.
 */
package COM.elrolix.utility.gui;

import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class XMLValidatorGUITypeFormatter implements IGUITypeFormatter<XMLValidatorGUITypeFormatter.RuleElementPair,List<XMLValidatorGUITypeFormatter.RuleElementPair>> {

	/**
	 * Holds a new, empty "rule" element and "element" element for each instance; the final fields
	 * fix which elements the pair holds, but toNative still adds attributes and children to them.
	 */
	public static class RuleElementPair {
		public final Element rule;
		public final Element element;
		
		public RuleElementPair() {
			rule = new DefaultElement("rule");
			element = new DefaultElement("element");
		}
	}
	
	/**
	 * Builds one pair per property in the category, in the order getAllPropertyObjects returns
	 * them; its gui_* attributes become the factory arguments, and it counts as optional only when
	 * gui_flags contain OPTIONAL. An empty category gives an empty list, and an exception from the
	 * factory ends the call with no list returned.
	 */
	public List<RuleElementPair> toNative(IGUITypeFactory factory,IFMEPropertyAccessor acc,String sCategory,Map<String,String> hsDefaults) throws GUILinesException {
		List list = new ArrayList();
		for (IFMEProperty prop : acc.getAllPropertyObjects(sCategory)) {
			IGUIType guit = factory.create(
				prop.getAttribute("gui_type"),
				prop.getName(),
				(GUITypesHelper.extractFlags(prop.getAttribute("gui_flags")).contains(GUITypesHelper.WidgetFlag.OPTIONAL)),
				prop.getAttribute("gui_config"),
				prop.getAttribute("gui_label"),
				prop.getAttribute("gui_hint"),
				prop.getAttribute("gui_parent"),
				prop.getAttribute("gui_units"),
				prop.getAttribute("gui_minvalue")
			);
			list.add(toNative(guit, null));
		}
		
		return list;
	}
	
	/**
	 * Same as the accessor form, but each line is passed whole to factory.create(String), so
	 * parsing it is left to the factory.
	 */
	public List<RuleElementPair> toNative(IGUITypeFactory factory,Collection<String> vGUILines,Map<String,String> hsDefaults) throws GUILinesException {
		List list = new java.util.ArrayList();
		for (String sGUILine : vGUILines) {
			IGUIType guit = factory.create(sGUILine);
			list.add(toNative(guit,null));
		}
		
		return list;
	}
	
	public RuleElementPair toNative(IGUIType guit,String sDefaultValue) throws GUILinesException {
		RuleElementPair pair = new RuleElementPair();
		pair.element.addAttribute("name",guit.getName());
		pair.element.addAttribute("label",guit.getCaption());
		pair.rule.addAttribute("for",guit.getName());
		
		if (!guit.isOptional()) {
			pair.rule.addElement("required");
		}
		
		switch (guit.getType()) {
		case FLOAT:
		case INTEGER:
			pair.rule.addElement("numeric");
			break;
		case POLL_INTERVAL:
			String minValue = guit.getMinValue();
			// Only a non-empty min value yields a rule; e.g. min "5" with units "minutes" gives
			// numeric type="integer" holding at-least value="5" and modulus value="60", while
			// other units give just the at-least.
			if (!("".equals(minValue) || null == minValue)) {
				try {
					String units = guit.getUnits();
					Element element = pair.rule.addElement("numeric");
					element.addAttribute("type","integer");
					element.addElement("at-least").addAttribute("value", minValue);
					if (units.equalsIgnoreCase("minutes")) {
						element.addElement("modulus").addAttribute("value","60");
					}
				} catch (Exception err) {
					pair.rule.addElement("numeric");
				}
			}
			break;
		case CHOICE:
		case LOOKUP_CHOICE:
			Element elemSet = pair.rule.addElement("set");
			// The cast requires that choice types implement IListableGUIType, or a
			// ClassCastException results; each option key becomes one value child of the set.
			for (IListableOption opt : ((IListableGUIType)guit).getOptions()) {
				elemSet.addElement("value").addText(opt.getKey());
			}
			
			break;
		case LISTBOX:
		case LOOKUP_LISTBOX:
			IListableGUIType lstguit = (IListableGUIType)guit;
			// The complex rule allows an optional leading quote, then loops over tokens that must
			// each be an option key, either bare (no quotes or whitespace) or wrapped in quotes
			// that capture="exclusive" keeps out of the token.
			Element complex = pair.rule.addElement("complex");
		
			complex.addElement("match").addAttribute("regexp","\"?");
			Element loop = complex.addElement("loop");
			Element zwitch = loop.addElement("switch");
			Element match = zwitch.addElement("match");
			Element set = match.addElement("set");
			// Each match needs its own set element, so the option keys are written twice.
			for (IListableOption opt : lstguit.getOptions()) {
				set.addElement("value").addText(opt.getKey());
			}
			match.addAttribute("regexp","[^\"\\s]+");
			match = zwitch.addElement("match");
			set = match.addElement("set");
			for (IListableOption opt : lstguit.getOptions()) {
				set.addElement("value").addText(opt.getKey());
			}
			
			match.addAttribute("beginText","\"");
			match.addAttribute("endText","\"");
			match.addAttribute("capture","exclusive");
			
			// After each token a second switch accepts whitespace, a closing quote at the end of
			// the text, or an end element.
			zwitch = loop.addElement("switch");
			zwitch.addElement("match").addAttribute("regexp","\\s+");
			zwitch.addElement("match").addAttribute("regexp","\"$");
			zwitch.addElement("end");
			break;
		default:
			break;
		}
		
		return pair;
	}

}
