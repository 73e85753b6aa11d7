package COM.elrolix.utility.gui;

import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;

import java.util.Collection;
import java.util.Map;

/**
 * Renders published parameters in one output form.
 * @param <T> Rendering of one parameter
 * @param <L> Rendering of several parameters
 */
public interface IGUITypeFormatter<T,L> {
	/**
	 * Renders all properties of a category; a value in the defaults map, by property name,
	 * takes the place of the property's own value.
	 */
	L toNative(IGUITypeFactory factory, IFMEPropertyAccessor acc, String sCategory, Map<String,String> hsDefaults) throws GUILinesException;

	/**
	 * Renders GUI lines, with the values of the defaults map by parameter name.
	 */
	L toNative(IGUITypeFactory factory, Collection<String> vGUILines, Map<String,String> hsDefaults) throws GUILinesException;

	T toNative(IGUIType guit, String sDefaultValue) throws GUILinesException;
}
