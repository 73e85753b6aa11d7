// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api;

import java.util.Map;

class StandInProperty implements IFMEProperty {
	private final String name_;
	private final String value_;
	private final Map<String, String> attributes_;

	StandInProperty(String name, String value, Map<String, String> attributes) {
		name_ = name;
		value_ = value;
		attributes_ = attributes;
	}

	public String getName() {
		return name_;
	}

	public String getValue() {
		return value_;
	}

	public String getAttribute(String name) {
		return attributes_.get(name);
	}
}
