// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api;

import COM.elrolix.fmeserver.api.management.security.FMEUserToken;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.management.security.IFMEUserToken;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.fmeserver.api.relay.IFMERelayManager;
import COM.elrolix.fmeserver.api.schedule.IFMEScheduleManager;

import java.util.Map;

/**
 * A session with the stand-in server; it is also its own repository, security, transformation,
 * notification and relay manager.
 */
class StandInSession extends StandInConnection implements IFMEServerSession, IFMERepositoryManager, IFMESecurityManager, IFMETransformationManager,
		IFMENotificationManager, IFMERelayManager {

	private final IFMEScheduleManager scheduleManager_ = new StandInScheduleManager();
	private String user_;

	StandInSession() {
		super("Session");
	}

	public IFMEServerConnectionInfo createServerConnectionInfo(String host, int port, String user, String password) {
		return new StandInConnectionInfo(host, port, user, password, null, null);
	}

	public IFMEServerConnectionInfo createServerConnectionInfo(String host, int port, String token, Map<String, String> directives) {
		return new StandInConnectionInfo(host, port, null, null, token, directives);
	}

	public synchronized void init(IFMEServerConnectionInfo connectionInfo, Map<String, String> directives) throws FMEServerException {
		user_ = null;
		user_ = connect(connectionInfo);
	}

	public String getProperty(String name) throws FMEServerException {
		connected();
		if ("SESSION_PROP_ISALIVE".equals(name)) {
			return "true";
		}
		throw new FMEServerException("Unknown session property " + name);
	}

	public IFMEIdentity getIdentity() {
		final String sUser = user_;
		return () -> sUser;
	}

	public IFMETransformationRequest createTransformationRequest(String subsection, String repository, String workspace) {
		return new StandInTransformationRequest(subsection, repository, workspace);
	}

	public IFMERepositoryManager getRepositoryManager() {
		return this;
	}

	public IFMETransformationManager getTransformationManager() {
		return this;
	}

	public IFMENotificationManager getNotificationManager() {
		return this;
	}

	public IFMERelayManager getRelayManager() {
		return this;
	}

	public IFMEScheduleManager getScheduleManager() {
		return scheduleManager_;
	}

	public IFMESecurityManager getSecurityManager() {
		return this;
	}

	// ~ Repository manager

	public IFMERepository getRepository(String name) throws FMEServerException {
		return connected().repositories_.get(name);
	}

	public IFMEService getService(String name) throws FMEServerException {
		return connected().services_.get(name);
	}

	// ~ Security manager

	public IFMEUserToken createUserToken(String token, String clientAddress, long expirationTimeout) throws FMEServerException {
		connected();
		return new FMEUserToken(token, clientAddress, expirationTimeout, null, null, null);
	}

	public boolean userTokenExists(String user) throws FMEServerException {
		return connected().token(user, false) != null;
	}

	public boolean hasUserTokenExpired(String user) throws FMEServerException {
		return connected().token(user, true).hasExpired();
	}

	public IFMEUserToken getUserToken(String user) throws FMEServerException {
		return connected().token(user, true);
	}

	public void addUserToken(String user, IFMEUserToken token) throws FMEServerException {
		connected().putToken(user, token, false);
	}

	public void updateUserToken(String user, IFMEUserToken token) throws FMEServerException {
		connected().putToken(user, token, true);
	}
}
