// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api;

import COM.elrolix.fmeserver.api.FMEServerException.FMEServerExceptionType;

/**
 * What a session and a channel share: connecting to the stand-in server and disconnecting.
 */
abstract class StandInConnection {
	private final String kind_;
	IFMEServerConnectionInfo connectionInfo_;
	private StandInServer server_;

	StandInConnection(String kind) {
		kind_ = kind;
	}

	/**
	 * Connects and authenticates; returns the account logged in as.
	 */
	synchronized String connect(IFMEServerConnectionInfo connectionInfo) throws FMEServerException {
		connectionInfo_ = connectionInfo;
		server_ = null;
		StandInServer server = StandInServer.at(connectionInfo.getHost(), connectionInfo.getPort());
		String sUser = server.authenticate((StandInConnectionInfo) connectionInfo);
		server_ = server;
		return sUser;
	}

	public IFMEServerConnectionInfo getServerConnectionInfo() {
		return connectionInfo_;
	}

	public synchronized void disconnect() throws FMEServerException {
		connected();
		server_ = null;
	}

	synchronized StandInServer connected() throws FMEServerException {
		if (server_ == null) {
			throw new FMEServerException(FMEServerExceptionType.CONNECTION, kind_ + " is not connected");
		}
		return server_;
	}
}
