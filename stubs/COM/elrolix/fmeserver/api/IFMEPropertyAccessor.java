// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api;

import java.util.Collection;

/**
 * Properties grouped by category; an unknown category holds no properties.
 */
public interface IFMEPropertyAccessor {
	Collection<String> getAllPropertyNames(String category);

	/**
	 * @return the property's value, or null when the category has no such property
	 */
	String getProperty(String category, String name);

	Collection<IFMEProperty> getAllPropertyObjects(String category);
}
