// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api.management.security;

import COM.elrolix.fmeserver.api.FMEServerException;

/**
 * Keeps one user token per account. Every call fails while the session is not connected, and
 * for an account the server does not have.
 */
public interface IFMESecurityManager {
	/**
	 * Builds a token that expires the given number of seconds after now; it is not stored.
	 */
	IFMEUserToken createUserToken(String token, String clientAddress, long expirationTimeout) throws FMEServerException;

	boolean userTokenExists(String user) throws FMEServerException;

	/**
	 * @throws FMEServerException the user has no token
	 */
	boolean hasUserTokenExpired(String user) throws FMEServerException;

	/**
	 * @throws FMEServerException the user has no token
	 */
	IFMEUserToken getUserToken(String user) throws FMEServerException;

	/**
	 * @throws FMEServerException the user has a token already
	 */
	void addUserToken(String user, IFMEUserToken token) throws FMEServerException;

	/**
	 * @throws FMEServerException the user has no token
	 */
	void updateUserToken(String user, IFMEUserToken token) throws FMEServerException;
}
