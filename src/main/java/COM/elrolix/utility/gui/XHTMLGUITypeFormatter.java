/*
 * Renders GUI definitions as DOM nodes for an XHTML form. Each formatter creates one dom4j
 * DOMDocument and uses it to create every element; the nodes are returned detached, never appended
 * to that document. Property categories are sorted by fme_global_id and become two-cell table
 * rows, raw GUI line lists become rows in input order, and a single definition becomes a div. The
 * input width, name prefix and required-class setters must be called before toNative to affect the
 * widgets.
 */
package COM.elrolix.utility.gui;

import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;

import org.dom4j.dom.DOMDocument;
import org.dom4j.io.OutputFormat;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XHTMLGUITypeFormatter implements IGUITypeFormatter<Node,NodeList> {
	private static class CollectionNodeList extends ArrayList<Node> implements NodeList {
		@Override
		public int getLength() {
			return super.size();
		}

		@Override
		public Node item(int index) {
			return get(index);
		}
	}

	private final Document document_;
	private final OutputFormat format_;
	private Integer inwidth_=null;
	private String namepref_=null;
	private String reqcss_=null;

	public XHTMLGUITypeFormatter() {
		document_ = new DOMDocument();
		format_ = OutputFormat.createPrettyPrint();
		format_.setXHTML(false);
	}
	
	OutputFormat getOutputFormat() { return format_; }
	public void setRequiredClass(String sClass) { reqcss_ = sClass;}
	public void setNamePrefix(String sPrefix) { namepref_ = sPrefix; }
	public String getNamePrefix() { return namepref_; }
	public void setInputWidth(int inwidth) { inwidth_ = inwidth; }

	private Element makeXHTMLRow(IGUIType guit, String sCurrVal) {
		Element ndRow = document_.createElement("tr");
		Element ndCell = document_.createElement("td");
		ndCell.appendChild(document_.createTextNode(guit.getCaption()));
		ndCell.setAttribute("tooltip", guit.getHint());
		ndCell.setAttribute("parent", guit.getParent());
		
		ndRow.appendChild(ndCell);
		
		ndCell = document_.createElement("td");
		ndCell.setAttribute("noWrap", "1");
		populateWidgetInto(guit, sCurrVal, ndCell);

		ndRow.appendChild(ndCell);
		return ndRow;
	}

	private void populateWidgetInto(IGUIType guit, String sCurrVal, Element container) {
		Node widget = guit.toWidgetXHTML(document_, sCurrVal);
		
		// Width applies only to input elements, matched case-insensitively; other tags such as
		// text areas keep their own size.
		if (inwidth_ != null && widget instanceof Element) {
			Element elem = (Element)widget;
			if (elem.getTagName().equalsIgnoreCase("input")) {
				elem.setAttribute("size", inwidth_.toString());
			}
		}
		if (namepref_ != null && widget instanceof Element) {
			Element elem = (Element)widget;
			String sName = elem.getAttribute("name");
			// The prefix is applied only to widgets that already carry a non-empty name, and
			// replaces that name with prefix plus guit.getName(); with prefix "p_" and name
			// "COLOR" the result is "p_COLOR".
			if (!sName.isEmpty()) {
				elem.setAttribute("name", namepref_+guit.getName());
			}
		}
		container.appendChild(widget);
		// Required widgets get a space and a "*" span after them, styled with the class from
		// setRequiredClass when one is set.
		if (!guit.isOptional()) {
			Element ndAsterisk = document_.createElement("span");
			if (reqcss_ != null) ndAsterisk.setAttribute("class",reqcss_);
			ndAsterisk.appendChild(document_.createTextNode("*"));
			container.appendChild(document_.createTextNode(" "));
			container.appendChild(ndAsterisk);
		}
	}

	@Override
	public NodeList toNative (IGUITypeFactory factory, IFMEPropertyAccessor acc, String sCategory, Map<String,String> hsDefaults) throws GUILinesException {
		/// Get all GUI definitions from the category
		IFMEProperty[] objs = (IFMEProperty[]) acc.getAllPropertyObjects(sCategory).toArray(new IFMEProperty[0]);
		CollectionNodeList list = new CollectionNodeList();
		
		Arrays.sort(objs, kGlobalIDOrder);
		
		for (IFMEProperty prop : objs) {
				IGUIType guit = factory.create(prop.getAttribute(kGUIAttr));
				String sName = prop.getName();
				// An override map entry wins even when it maps to null; otherwise the property's
				// own value is used.
				String sCurrVal = (hsDefaults!=null && hsDefaults.containsKey(sName)) ? hsDefaults.get(sName) : prop.getValue();
				list.add(makeXHTMLRow(guit,sCurrVal));
		}
		return list;
	}
	
	@Override
	public Node toNative(IGUIType guit, String sDefaultValue) throws GUILinesException {
		Element ndDiv = document_.createElement("div");
		ndDiv.appendChild(document_.createTextNode(guit.getCaption()));
		ndDiv.setAttribute("tooltip", guit.getHint());
		ndDiv.setAttribute("parent", guit.getParent());
		populateWidgetInto(guit, sDefaultValue, ndDiv);
		return ndDiv;
	}
	
	@Override
	public NodeList toNative(IGUITypeFactory factory, Collection<String> vGUILines, Map<String,String> hsDefaults) throws GUILinesException {
		CollectionNodeList list = new CollectionNodeList();
		for (String sGUI : vGUILines) {
			IGUIType guit = factory.create(sGUI);
			final String sName = guit.getName();
			// Raw GUI lines carry no value of their own, so without an override entry the widget
			// gets null.
			String sCurrVal = (hsDefaults!=null && hsDefaults.containsKey(sName)) ? hsDefaults.get(sName) : null;
			list.add(makeXHTMLRow(guit,sCurrVal));
		}
		return list;
	}
	
	private static final String kGUIAttr = "gui";
	private static final String kFMEGlobalIDAttr = "fme_global_id";
	
	/** Orders properties by their fme_global_id; the Sencha formatter sorts by it too. */
	static final Comparator<IFMEProperty> kGlobalIDOrder = new Comparator<IFMEProperty>() {
		// Properties with no fme_global_id, or a non-integer one, rank as -1 and sort ahead of
		// numbered ones; Arrays.sort on objects is stable, so equal ranks keep the accessor's
		// order.
		private int order(IFMEProperty p) {
			if (p == null) return -1;
			String sAttr = p.getAttribute(kFMEGlobalIDAttr);
			if (sAttr == null) return -1;
			try {
				return Integer.parseInt(sAttr);
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		@Override
		public int compare(IFMEProperty o1, IFMEProperty o2) {
			// Compares numerically, not as text: ids "3" and "10" give 3-10 = -7, so "3" sorts
			// first.
			return order(o1)-order(o2);
		}
	};
}
