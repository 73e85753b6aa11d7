// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api;

/**
 * A named property with a value and attributes, in a category of an {@link IFMEPropertyAccessor}.
 */
public interface IFMEProperty {
	String getName();

	String getValue();

	/**
	 * @return the attribute's value, or null when the property has no such attribute
	 */
	String getAttribute(String name);
}
