/*
 * Routes FME Server session requests either to one of eight connection pools, one per SessionType,
 * or to freshly made sessions when pooling is off. initConnectionPools creates the pools and sets
 * connPoolsEnabled. checkOut and checkIn read that flag to choose between the pooled path and
 * createSession or destroySession. shutdown stops each pool's cleanup thread and clears the flag,
 * so later calls fall back to unpooled sessions. A session must be checked in under the same
 * SessionType it was checked out with, since each type maps to its own pool.
 */
package COM.elrolix.webservices.communication;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerSessionConnectionPool;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.utility.MessageLogger;

import java.util.Map;

/**
 * This class encapsulates and manages the FME Server connection pool for reuse in web services
 */
public class FMEServerConnectionMgr {

	/**
	 * Each constant selects one pool field in checkOutPooledSession and checkInPooledSession. A
	 * new constant needs its own pool field, creation in initConnectionPools, a stop in shutdown
	 * and a branch in both dispatch methods.
	 */
	public static enum SessionType {
		CORE,
		SCHEDULER,
		NOTIFICATION_MANAGER,
		RELAYER_MANAGER,
		CONFIGURATION_MANAGER,
		MOUNT_POINT_MANAGER,
		CLEANUP,
		NAMED_CONNECTION,
	}

	public static final String kServletContextIdentifier = "FMEConnectionManager";
	
	/**
	 * Pools stay null until initConnectionPools runs with a positive expiry, and shutdown stops
	 * them but never discards them.
	 */
	private FMEServerSessionConnectionPool serverSessionPool_ = null;
	private FMEServerSessionConnectionPool schedulerSessionPool_ = null;
	private FMEServerSessionConnectionPool notifierMgrSessionPool_ = null;
	private FMEServerSessionConnectionPool relayerMgrSessionPool_ = null;
	private FMEServerSessionConnectionPool configurationMgrSessionPool_ = null;
	private FMEServerSessionConnectionPool mountPointMgrSessionPool_ = null;
	private FMEServerSessionConnectionPool cleanupMgrSessionPool_ = null;
	private FMEServerSessionConnectionPool namedConnectionSessionPool_ = null;

	/**
	 * Decides whether checkOut and checkIn go through the pools; it becomes true only in
	 * initConnectionPools with a positive expiry and false again in shutdown.
	 */
	private boolean connPoolsEnabled = false;

	/**
	 * Leaves every pool null and pooling off, so each checkOut opens a new session and each
	 * checkIn disconnects it until initConnectionPools succeeds with a positive expiry.
	 */
	public FMEServerConnectionMgr() {

	}

	/**
	 * Sets the global expiry timer for connection objects in the pool 
	 * 
	 * @param connectionExpiryInSeconds
	 */
	public FMEServerConnectionMgr( long connectionExpiryInSeconds ) {
			// Delegates with no logger, so the pools are built with a null MessageLogger.
			this(connectionExpiryInSeconds, null);
	}

	/**
	 * Sets the global expiry timer for connection objects in the pool
	 * The message logger, if provided, is passed on to the pools
	 *  
	 * @param connectionExpiryInSeconds
	 * @param msgLogger
	 */
	public FMEServerConnectionMgr( long connectionExpiryInSeconds, MessageLogger msgLogger ) {
		// A zero or negative expiry leaves pooling off, the same as the no-argument constructor.
		initConnectionPools( connectionExpiryInSeconds, msgLogger);
	}

	/**
	 * Initializes the server session connection pools which are used to reuse connections
	 * 
	 * @param connectionExpiryInSeconds - the number of seconds to wait before cleaning up a stale connection from the pool
	 */
	public synchronized void initConnectionPools( long connectionExpiryInSeconds, MessageLogger msgLogger ) {

		// The expiry must be above zero. For example, 0 skips pool creation and leaves
		// connPoolsEnabled as it was.
		if( connectionExpiryInSeconds > 0 ) {
			// Only missing pools are created, so a repeat call, for example after shutdown or with
			// a different expiry, keeps the existing pools with their first expiry and logger.
			if( serverSessionPool_ == null ) {
				serverSessionPool_ = new FMEServerSessionConnectionPool( connectionExpiryInSeconds, msgLogger );
			}
			if( schedulerSessionPool_ == null ) {
				schedulerSessionPool_ = new FMEServerSessionConnectionPool( connectionExpiryInSeconds, msgLogger );
			}
			if( notifierMgrSessionPool_ == null ) {
				notifierMgrSessionPool_ = new FMEServerSessionConnectionPool( connectionExpiryInSeconds, msgLogger );
			}
			if( relayerMgrSessionPool_ == null ) {
				relayerMgrSessionPool_ = new FMEServerSessionConnectionPool( connectionExpiryInSeconds, msgLogger );
			}
			if( configurationMgrSessionPool_ == null ) {
				configurationMgrSessionPool_ = new FMEServerSessionConnectionPool( connectionExpiryInSeconds, msgLogger );
			}
			if( mountPointMgrSessionPool_ == null ) {
				mountPointMgrSessionPool_ = new FMEServerSessionConnectionPool( connectionExpiryInSeconds, msgLogger );
			}
			if( cleanupMgrSessionPool_ == null ) {
				cleanupMgrSessionPool_ = new FMEServerSessionConnectionPool( connectionExpiryInSeconds, msgLogger );
			}
			if( namedConnectionSessionPool_ == null ) {
				namedConnectionSessionPool_ = new FMEServerSessionConnectionPool( connectionExpiryInSeconds, msgLogger );
			}
			
			connPoolsEnabled = true;
		}
	}
	
	/**
	 * When pooling is on, the session comes from the pool matching sessionType. Otherwise a new
	 * session is initialised with connectionInfo and directives, and the type is ignored. Either
	 * way, the caller returns the session through checkIn.
	 */
	public IFMEServerSession checkOut( SessionType sessionType, IFMEServerConnectionInfo connectionInfo, Map<String, String> directives ) throws FMEServerException {
		if( connPoolsEnabled ) {
			return checkOutPooledSession( sessionType, connectionInfo, directives );
		} else {
			return createSession( connectionInfo, directives );
		}
	}
	
	/**
	 * Without pooling the session is disconnected rather than kept, so it must not be used after
	 * this call.
	 */
	public void checkIn( SessionType sessionType, IFMEServerSession session ) {
		if( connPoolsEnabled ) {
			checkInPooledSession( sessionType, session );
		} else {
			destroySession( session ); 
		}
	}
	
	/**
	 * Only each pool's cleanup thread is stopped and the pool fields are kept. Clearing the flag
	 * sends later checkOut and checkIn calls through createSession and destroySession.
	 */
	public void shutdown() {
		if( serverSessionPool_ != null ) {
			serverSessionPool_.stopCleanUpThread();
		}
		if( schedulerSessionPool_ != null ) {
			schedulerSessionPool_.stopCleanUpThread();
		}
		if( notifierMgrSessionPool_ != null ) {
			notifierMgrSessionPool_.stopCleanUpThread();
		}
		if( relayerMgrSessionPool_ != null ) {
			relayerMgrSessionPool_.stopCleanUpThread();
		}
		if( configurationMgrSessionPool_ != null ) {
			configurationMgrSessionPool_.stopCleanUpThread();
		}		
		if( mountPointMgrSessionPool_ != null ) {
			mountPointMgrSessionPool_.stopCleanUpThread();
		}
		if( cleanupMgrSessionPool_ != null ) {
			cleanupMgrSessionPool_.stopCleanUpThread();
		}
		if( namedConnectionSessionPool_ != null ) {
			namedConnectionSessionPool_.stopCleanUpThread();
		}
		
		connPoolsEnabled = false;
	}
	
	/**
	 * Every SessionType constant has a branch here, so the exception is reached only for a null
	 * sessionType, and its message then ends in "null".
	 */
	private IFMEServerSession checkOutPooledSession( SessionType sessionType, IFMEServerConnectionInfo connectionInfo, Map<String, String> directives ) throws FMEServerException {
		if( sessionType == SessionType.CORE ) {
			return (IFMEServerSession) serverSessionPool_.checkOut( connectionInfo, directives );
		} else if( sessionType == SessionType.SCHEDULER ) {
			return (IFMEServerSession) schedulerSessionPool_.checkOut( connectionInfo, directives );
		} else if( sessionType == SessionType.NOTIFICATION_MANAGER ) {
			return (IFMEServerSession) notifierMgrSessionPool_.checkOut( connectionInfo, directives );
		} else if( sessionType == SessionType.RELAYER_MANAGER ) {
			return (IFMEServerSession) relayerMgrSessionPool_.checkOut( connectionInfo, directives );
		} else if( sessionType == SessionType.CONFIGURATION_MANAGER ) {
			return (IFMEServerSession) configurationMgrSessionPool_.checkOut( connectionInfo, directives );
		} else if( sessionType == SessionType.MOUNT_POINT_MANAGER ) {
			return (IFMEServerSession) mountPointMgrSessionPool_.checkOut( connectionInfo, directives );
		} else if( sessionType == SessionType.CLEANUP ) {
			return (IFMEServerSession) cleanupMgrSessionPool_.checkOut( connectionInfo, directives );
		} else if( sessionType == SessionType.NAMED_CONNECTION ) {
			return (IFMEServerSession) namedConnectionSessionPool_.checkOut( connectionInfo, directives );
		}
		
		throw new FMEServerException( "Unknown FME Server session type: " + sessionType );
	}
	
	/**
	 * A null sessionType matches no branch and the session is left untouched.
	 */
	private void checkInPooledSession( SessionType sessionType, IFMEServerSession session ) {
		if( sessionType == SessionType.CORE ) {
			serverSessionPool_.checkIn( session );
		} else if( sessionType == SessionType.SCHEDULER ) {
			schedulerSessionPool_.checkIn( session );
		} else if( sessionType == SessionType.NOTIFICATION_MANAGER ) {
			notifierMgrSessionPool_.checkIn( session );
		} else if( sessionType == SessionType.RELAYER_MANAGER ) {
			relayerMgrSessionPool_.checkIn( session );
		} else if( sessionType == SessionType.CONFIGURATION_MANAGER ) {
			configurationMgrSessionPool_.checkIn( session );
		} else if( sessionType == SessionType.MOUNT_POINT_MANAGER ) {
			mountPointMgrSessionPool_.checkIn( session );
		} else if( sessionType == SessionType.CLEANUP ) {
			cleanupMgrSessionPool_.checkIn( session );
		} else if( sessionType == SessionType.NAMED_CONNECTION ) {
			namedConnectionSessionPool_.checkIn( session );
		}
	}

	/**
	 * An FMEServerException from init propagates to the caller of checkOut.
	 */
	private IFMEServerSession createSession( IFMEServerConnectionInfo connectionInfo, Map<String, String> directives ) throws FMEServerException {
		IFMEServerSession serverSession = FMEServer.createServerSession();
		serverSession.init( connectionInfo, directives );
		return serverSession;
	}

	/**
	 * Disconnect failures are ignored so that checkIn never throws, and a null session is skipped.
	 */
	private void destroySession( IFMEServerSession session ) {
		if( session != null ) {
			try {
				session.disconnect();
			} catch (FMEServerException e) {
			}
			session = null;
		}
	}
}
