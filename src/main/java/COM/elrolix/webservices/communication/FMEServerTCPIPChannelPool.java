/*
 * Keeps a pool of TCP/IP channels to FME Server by filling in the base pool's hooks. Channels are
 * created and initialised with the shared resource helper and matched by host and port. They are
 * re-initialised to check they still work and disconnected on expiry.
 */
package COM.elrolix.webservices.communication;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerObjectPool;
import COM.elrolix.fmeserver.api.FMEServerResourceHelper;
import COM.elrolix.fmeserver.api.FMEServerTCPIPChannel;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;

import java.util.Map;

public class FMEServerTCPIPChannelPool extends FMEServerObjectPool<FMEServerTCPIPChannel>{

	private FMEServerResourceHelper resourceHelper_;

	/**
	 * expireTime goes unchanged to the base pool, and resourceHelper is handed to every channel
	 * this pool creates.
	 */
	public FMEServerTCPIPChannelPool(long expireTime, FMEServerResourceHelper resourceHelper) {
		super(expireTime);
		resourceHelper_ = resourceHelper;
	}

	/**
	 * Object definition must be implemented for object pool thread
	 */
	@Override
	protected FMEServerTCPIPChannel create(IFMEServerConnectionInfo connectionInfo, Map<String, String> directives) throws FMEServerException {
		FMEServerTCPIPChannel channel = new FMEServerTCPIPChannel(resourceHelper_);
		channel.init(connectionInfo, directives);
		return channel;
	}

	/**
	 * Object definition must be implemented for object pool thread
	 */
	@Override
	protected boolean suitable(FMEServerTCPIPChannel channel, IFMEServerConnectionInfo connectionInfo, Map<String, String> directives) {
		IFMEServerConnectionInfo connected = channel.getServerConnectionInfo();
		// The host is compared case-insensitively and the port exactly, while directives are
		// ignored. For example, a channel to "Server1":7071 suits a request for "server1":7071 but
		// not one for "server1":7072.
		return connected.getHost().equalsIgnoreCase(connectionInfo.getHost()) && (connected.getPort() == connectionInfo.getPort());
	}

	/**
	 * Object definition must be implemented for object pool thread
	 */
	@Override
	protected boolean validate( FMEServerTCPIPChannel channel, IFMEServerConnectionInfo connectionInfo, Map<String, String> directives) {
		try {
			// Re-running init with the requested info is the liveness check, and any
			// FMEServerException marks the channel invalid instead of propagating.
			channel.init( connectionInfo, directives );
			return true;
		} catch( FMEServerException e ) {
			return false;
		}
	}

	/**
	 * Object definition must be implemented for object pool thread
	 */
	@Override
	protected void expire(FMEServerTCPIPChannel channel) {
		try {
			// Disconnect errors are swallowed so that expiring a channel never throws.
			channel.disconnect();
		} catch( FMEServerException e ) {				
		}
	}

}
