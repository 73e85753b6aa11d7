package COM.elrolix.utility.gui;

/**
 * Thrown when a published parameter's GUI line or attributes do not follow the factory's notation.
 */
public class GUILinesException extends Exception {
	private static final long serialVersionUID = 1L;

	public GUILinesException(String s) {
		super(s);
	}
}
