/*
 * Renders published parameters as HTML text by delegating to an XHTML formatter and serializing
 * the nodes it returns with dom4j's HTMLWriter. The setters forward to that formatter, so the
 * options set there shape both the nodes and the output format used here.
 */
package COM.elrolix.utility.gui;

import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Map;

import org.dom4j.io.HTMLWriter;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes the XHTML formatter's rows and widgets as HTML text, in its output format.
 */
public class HTMLGUITypeFormatter implements IGUITypeFormatter<String,String> {
	/**
	 * Each instance owns its own XHTML formatter, and the setters' configuration lives in it
	 * rather than here.
	 */
	private final XHTMLGUITypeFormatter xhtml_ = new XHTMLGUITypeFormatter();

	public void setRequiredClass(String sClass) { xhtml_.setRequiredClass(sClass); }
	public void setNamePrefix(String sPrefix) { xhtml_.setNamePrefix(sPrefix); }
	public String getNamePrefix() { return xhtml_.getNamePrefix(); }
	public void setInputWidth(int inwidth) { xhtml_.setInputWidth(inwidth); }

	@Override
	public String toNative(IGUITypeFactory factory, IFMEPropertyAccessor acc, String sCategory, Map<String,String> hsDefaults) throws GUILinesException {
		// The forms that render several parameters get a NodeList, which is serialized in list
		// order.
		return toHTML(xhtml_.toNative(factory, acc, sCategory, hsDefaults));
	}

	@Override
	public String toNative(IGUITypeFactory factory, Collection<String> vGUILines, Map<String,String> hsDefaults) throws GUILinesException {
		return toHTML(xhtml_.toNative(factory, vGUILines, hsDefaults));
	}

	@Override
	public String toNative(IGUIType guit, String sDefaultValue) throws GUILinesException {
		// A single parameter gives one node, which is serialized alone.
		return toHTML(xhtml_.toNative(guit, sDefaultValue));
	}

	private String toHTML(Node... nodes) {
		StringWriter out = new StringWriter();
		try {
			// The output format is taken from the XHTML formatter, so settings made there also
			// apply to this text.
			HTMLWriter writer = new HTMLWriter(out, xhtml_.getOutputFormat());
			// The XHTML formatter's document is a dom4j one, so its nodes are dom4j nodes too.
			for (Node node : nodes) writer.write((org.dom4j.Node)node);
			// Flushing before reading the StringWriter ensures no buffered text is left out.
			writer.flush();
		} catch (IOException e) {
			// A StringWriter does not fail on write, so any IOException here is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
		return out.toString();
	}

	private String toHTML(NodeList list) {
		Node[] nodes = new Node[list.getLength()];
		// The list is copied into an array to reuse the varargs writer; an empty list writes
		// nothing.
		for (int c=0; c < nodes.length; ++c) nodes[c] = list.item(c);
		return toHTML(nodes);
	}
}
