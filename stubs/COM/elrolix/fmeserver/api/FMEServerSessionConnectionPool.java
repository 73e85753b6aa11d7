// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api;

import COM.elrolix.utility.MessageLogger;

import java.util.Map;

/**
 * Pools sessions: a checked-in session serves a caller with equal connection info (host, port and
 * credentials) as long as it is still alive.
 */
public class FMEServerSessionConnectionPool extends FMEServerObjectPool<IFMEServerSession> {
	private final MessageLogger msgLogger_;

	/**
	 * @param msgLogger where expiries and failures are logged; may be null
	 */
	public FMEServerSessionConnectionPool(long expireTime, MessageLogger msgLogger) {
		super(expireTime);
		msgLogger_ = msgLogger;
	}

	@Override
	protected IFMEServerSession create(IFMEServerConnectionInfo connectionInfo, Map<String, String> directives) throws FMEServerException {
		IFMEServerSession session = FMEServer.createServerSession();
		session.init(connectionInfo, directives);
		return session;
	}

	@Override
	protected boolean suitable(IFMEServerSession session, IFMEServerConnectionInfo connectionInfo, Map<String, String> directives) {
		return connectionInfo.equals(session.getServerConnectionInfo());
	}

	@Override
	protected boolean validate(IFMEServerSession session, IFMEServerConnectionInfo connectionInfo, Map<String, String> directives) {
		try {
			session.getProperty("SESSION_PROP_ISALIVE");
			return true;
		} catch (FMEServerException e) {
			if (msgLogger_ != null) {
				msgLogger_.logException("Pooled session is no longer alive", e);
			}
			return false;
		}
	}

	@Override
	protected void expire(IFMEServerSession session) {
		try {
			session.disconnect();
			if (msgLogger_ != null) {
				msgLogger_.logMessage("Expired a pooled session of " + session.getIdentity().getID());
			}
		} catch (FMEServerException e) {
			if (msgLogger_ != null) {
				msgLogger_.logException("Could not disconnect a pooled session", e);
			}
		}
	}
}
