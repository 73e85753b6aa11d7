// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api.management.security;

import java.io.Serializable;
import java.util.Date;

/**
 * A user token bound to a client address, with its expiry.
 */
public class FMEUserToken implements IFMEUserToken, Serializable {
	private static final long serialVersionUID = 1L;

	private final String token_;
	private final String clientAddress_;
	private final Date creationDate_;
	private final Date expirationDate_;
	private final String userName_;

	/**
	 * @param expirationTimeout seconds from the creation date to the expiry
	 * @param creationDate null for now
	 * @param expirationDate null for the creation date plus the timeout
	 * @param userName the account, or null when the token is not stored yet
	 */
	public FMEUserToken(String token, String clientAddress, long expirationTimeout, Date creationDate,
			Date expirationDate, String userName) {
		token_ = token;
		clientAddress_ = clientAddress;
		creationDate_ = creationDate == null ? new Date() : creationDate;
		expirationDate_ = expirationDate == null ? new Date(creationDate_.getTime() + expirationTimeout * 1000) : expirationDate;
		userName_ = userName;
	}

	@Override
	public String getToken() {
		return token_;
	}

	public String getClientAddress() {
		return clientAddress_;
	}

	public Date getExpirationDate() {
		return expirationDate_;
	}

	public String getUserName() {
		return userName_;
	}

	public boolean hasExpired() {
		return !new Date().before(expirationDate_);
	}
}
