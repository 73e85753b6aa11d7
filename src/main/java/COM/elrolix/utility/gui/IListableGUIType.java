package COM.elrolix.utility.gui;

import java.util.List;

/**
 * A published parameter whose values are picked from a list of options.
 */
public interface IListableGUIType extends IGUIType {
	List<IListableOption> getOptions();
}
