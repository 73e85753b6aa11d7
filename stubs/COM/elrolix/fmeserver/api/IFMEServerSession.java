// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api;

import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.fmeserver.api.relay.IFMERelayManager;
import COM.elrolix.fmeserver.api.schedule.IFMEScheduleManager;

import java.util.Map;

/**
 * A connection to the server as one account. The managers it hands out work while it is connected.
 */
public interface IFMEServerSession {
	/**
	 * Connection info for a user name and password.
	 */
	IFMEServerConnectionInfo createServerConnectionInfo(String host, int port, String user, String password);

	/**
	 * Connection info for a user token; the directive CLIENT_ADDRESS, when it holds one, names the
	 * address the token must be bound to (without it the token is matched alone).
	 */
	IFMEServerConnectionInfo createServerConnectionInfo(String host, int port, String token, Map<String, String> directives);

	/**
	 * Connects and authenticates.
	 * 
	 * @throws FMEServerException CONNECTION when no server answers at that host and port,
	 *             AUTHENTICATION when the credentials are refused
	 */
	void init(IFMEServerConnectionInfo connectionInfo, Map<String, String> directives) throws FMEServerException;

	/**
	 * @throws FMEServerException CONNECTION when the session is not connected
	 */
	void disconnect() throws FMEServerException;

	/**
	 * @return the info the session was last initialized with, or null before init
	 */
	IFMEServerConnectionInfo getServerConnectionInfo();

	/**
	 * Knows SESSION_PROP_ISALIVE, "true" while connected.
	 * 
	 * @throws FMEServerException when not connected, or for an unknown property
	 */
	String getProperty(String name) throws FMEServerException;

	/**
	 * @return the connected account, whose ID is null before init
	 */
	IFMEIdentity getIdentity();

	IFMETransformationRequest createTransformationRequest(String subsection, String repository, String workspace);

	IFMERepositoryManager getRepositoryManager();

	IFMETransformationManager getTransformationManager();

	IFMENotificationManager getNotificationManager();

	IFMERelayManager getRelayManager();

	IFMEScheduleManager getScheduleManager();

	IFMESecurityManager getSecurityManager();
}
