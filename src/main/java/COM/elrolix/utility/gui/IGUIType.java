package COM.elrolix.utility.gui;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * One published parameter, as read by an {@link IGUITypeFactory}.
 */
public interface IGUIType {
	enum TypeName {
		TEXT, TEXT_EDIT, PASSWORD, INTEGER, FLOAT, POLL_INTERVAL,
		CHOICE, LOOKUP_CHOICE, LISTBOX, LOOKUP_LISTBOX, STRING_OR_CHOICE
	}

	TypeName getType();
	String getName();
	String getCaption();
	String getHint();
	String getParent();
	String getUnits();
	String getMinValue();
	boolean isOptional();

	/**
	 * Creates the widget in the given document, named after the parameter and showing the value.
	 * @param doc Document that creates the nodes
	 * @param sValue Value shown by the widget, or <code>null</code>
	 * @return An input, textarea or select element
	 */
	Node toWidgetXHTML(Document doc, String sValue);
}
