// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Host and port with either a user and password or a token and its directives. Equal infos connect
 * alike, so a pooled session made for one serves the other.
 */
class StandInConnectionInfo implements IFMEServerConnectionInfo {
	final String host_;
	final int port_;
	final String user_;
	final String password_;
	final String token_;
	final Map<String, String> directives_;

	StandInConnectionInfo(String host, int port, String user, String password, String token, Map<String, String> directives) {
		host_ = host;
		port_ = port;
		user_ = user;
		password_ = password;
		token_ = token;
		directives_ = directives == null ? new HashMap<String, String>() : new HashMap<String, String>(directives);
	}

	public String getHost() {
		return host_;
	}

	public int getPort() {
		return port_;
	}

	private String lowerHost() {
		return host_ == null ? null : host_.toLowerCase();
	}

	@Override
	public int hashCode() {
		return Objects.hash(lowerHost(), port_, user_, password_, token_, directives_);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof StandInConnectionInfo)) {
			return false;
		}
		StandInConnectionInfo o = (StandInConnectionInfo) obj;
		return Objects.equals(lowerHost(), o.lowerHost()) && port_ == o.port_ && Objects.equals(user_, o.user_)
				&& Objects.equals(password_, o.password_) && Objects.equals(token_, o.token_) && directives_.equals(o.directives_);
	}
}
