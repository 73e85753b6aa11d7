// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Properties by category, each category in the order of the data file.
 */
class StandInPropertyAccessor implements IFMEPropertyAccessor {
	private final Map<String, Map<String, IFMEProperty>> categories_ = new LinkedHashMap<String, Map<String, IFMEProperty>>();

	void add(String category, IFMEProperty property) {
		if (!categories_.containsKey(category)) {
			categories_.put(category, new LinkedHashMap<String, IFMEProperty>());
		}
		categories_.get(category).put(property.getName(), property);
	}

	private Map<String, IFMEProperty> category(String category) {
		Map<String, IFMEProperty> properties = categories_.get(category);
		return properties == null ? Collections.<String, IFMEProperty>emptyMap() : properties;
	}

	public Collection<String> getAllPropertyNames(String category) {
		return new ArrayList<String>(category(category).keySet());
	}

	public String getProperty(String category, String name) {
		IFMEProperty property = category(category).get(name);
		return property == null ? null : property.getValue();
	}

	public Collection<IFMEProperty> getAllPropertyObjects(String category) {
		return new ArrayList<IFMEProperty>(category(category).values());
	}
}
