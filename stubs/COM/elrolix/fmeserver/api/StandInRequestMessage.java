// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api;

import COM.elrolix.fmeserver.api.management.security.FMEUserToken;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A request's name and its parameters in the order they were appended.
 */
class StandInRequestMessage implements IFMEServerRequestMessage {
	final String name_;
	final Map<String, String> parameters_ = new LinkedHashMap<String, String>();
	FMEUserToken token_;

	StandInRequestMessage(String name) {
		name_ = name;
	}

	public void appendString(String name, String value) {
		parameters_.put(name, value);
	}

	public void appendKeywordValuePairs(List<String> pairs) {
		for (int i = 0; i + 1 < pairs.size(); i += 2) {
			parameters_.put(pairs.get(i), pairs.get(i + 1));
		}
	}

	public void append(String name, FMEUserToken token) {
		parameters_.put(name, token.getToken());
		token_ = token;
	}
}
