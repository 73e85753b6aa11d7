package COM.elrolix.web.conn;

import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.fmeserver.api.IFMETransformationManager;

/**
 * A connection instance meant to be compatible with interactions over a {@link IFMERepositoryManager}.
 * 
 * @see IFMERepositoryManager
 * @see AbstractConnectionPool
 * 
 */
public class DefaultConnectionInstance extends AbstractConnectionInstance implements IConnectionInstance {
    private final IFMERepositoryManager repoman_;
    
    private final IFMETransformationManager tranman_;
    
    /**
     * Accepts any AbstractServerConfig, unlike the other instance types, which require their own
     * config class.
     */
    public DefaultConnectionInstance(long chid, AbstractServerConfig<?> cfg) throws ConnectionException {
        super(chid, cfg);
        // Fetched once after the session is initialized, so each getter always returns the same
        // object.
        repoman_ = serv_.getRepositoryManager();
        tranman_ = serv_.getTransformationManager();
    }
    
    /**
     * Get the {@link IFMERepositoryManager} associated with this connection.
     * 
     * @return {@link IFMERepositoryManager} associated with this Connection
     */
    public IFMERepositoryManager getRepoMan() {
        return repoman_;
    }
    
    public IFMETransformationManager getTranMan() {
        return tranman_;
    }
}
