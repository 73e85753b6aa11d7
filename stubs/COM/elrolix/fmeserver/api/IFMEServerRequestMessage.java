// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api;

import COM.elrolix.fmeserver.api.management.security.FMEUserToken;

import java.util.List;

/**
 * A named request with its parameters, sent by {@link FMEServerTCPIPChannel#genericRequest}.
 */
public interface IFMEServerRequestMessage {
	void appendString(String name, String value);

	/**
	 * Appends keyword/value pairs given one after the other: keyword, value, keyword, value...
	 */
	void appendKeywordValuePairs(List<String> pairs);

	void append(String name, FMEUserToken token);
}
