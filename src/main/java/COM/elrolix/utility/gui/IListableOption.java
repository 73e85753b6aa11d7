package COM.elrolix.utility.gui;

/**
 * One option of an {@link IListableGUIType}: the key is the value, the caption is shown.
 */
public interface IListableOption {
	String getKey();
	String getCaption();
}
