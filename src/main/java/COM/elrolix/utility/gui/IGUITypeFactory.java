package COM.elrolix.utility.gui;

/**
 * Reads published parameter definitions into {@link IGUIType}s.
 */
public interface IGUITypeFactory {
	/**
	 * @param sGUILine One GUI line, in the notation of the implementation
	 */
	IGUIType create(String sGUILine) throws GUILinesException;

	/**
	 * Builds a type from the separate <code>gui_*</code> attributes of a property.
	 */
	IGUIType create(String sType, String sName, boolean bOptional, String sConfig, String sLabel,
			String sHint, String sParent, String sUnits, String sMinValue) throws GUILinesException;
}
