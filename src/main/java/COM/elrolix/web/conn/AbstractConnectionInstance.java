/*
 * Wraps one FME Server session opened for a channel ID. The constructor builds session directives
 * from an AbstractServerConfig, initializes the session, and maps authentication and authorization
 * failures to their own exceptions. Subclasses then take a specific manager from serv_, while
 * disconnect, ping and equivalent all work on that same session.
 */
package COM.elrolix.web.conn;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;

import java.util.Hashtable;
import java.util.Map;

/**
 * Abstract super class of {@link IConnectionInstance} implementations, implementing all of the common
 * methods.
 * 
 * 
 */
public abstract class AbstractConnectionInstance implements IConnectionInstance {
    /**
     * Created before the try, so it exists even if init fails; subclasses read it once super
     * returns.
     */
    protected final IFMEServerSession serv_;

    protected final long chid_;

    protected final AbstractServerConfig<? extends AbstractConnectionInstance> config_;

    public AbstractConnectionInstance(long chid, AbstractServerConfig<? extends AbstractConnectionInstance> cfg)
            throws ConnectionException {
        chid_ = chid;
        serv_ = FMEServer.createServerSession();
        try {
            // Connection settings
            Map<String, String> hsDirectives = new Hashtable<String, String>();
            if (cfg.getClientID() != null) {
                hsDirectives.put("CLIENT_ID", cfg.getClientID());
            }
            
            if (cfg.getFailoverServerNames() != null) {
                hsDirectives.put("FAILOVER_SERVER_NAME", cfg.getFailoverServerNames());
            }
            
            if (cfg.getResourcePaths() != null) {
                hsDirectives.put("RESOURCE_PATHS", cfg.getResourcePaths());
            }
           
            if (cfg.getLocale() != null) {
                hsDirectives.put("CLIENT_LOCALE", cfg.getLocale().toString());
            }
            
            // Initialize the session.
            serv_.init(cfg.getCredential().createConnectionInfo(serv_, cfg.getHost(), cfg.getPort()), hsDirectives);
            // Assigned inside the try because the final field must be set on every path that
            // completes; each catch branch throws instead.
            config_ = cfg;
        } catch (FMEServerException ex) {
            // For example, an AUTHENTICATION failure becomes an AuthenticationFailureException
            // that carries the config; any other type is wrapped with the channel ID in the
            // message.
            switch (ex.getExceptionType()) {
            case AUTHENTICATION:
                throw new AuthenticationFailureException(ex, cfg);
            case AUTHORIZATION:
                throw new AuthorizationFailureException(ex, cfg);
            default:
                throw new ConnectionException("Could not acquire connection on channel ID " + chid, ex);
            }
        }
    }

    public IFMEServerSession getServer() {
        return serv_;
    }
    
    @Override
    public boolean equivalent(IConnectionInstance other) {
        if (other instanceof AbstractConnectionInstance) {
        	IFMEServerConnectionInfo ciMine = this.serv_.getServerConnectionInfo();
        	IFMEServerConnectionInfo ciTheirs = ((AbstractConnectionInstance)other).getServer().getServerConnectionInfo();
            // A missing host on either side counts as equivalent without any port check. Otherwise
            // host Srv on port 7071 matches srv on 7071 but not srv on 7072, and an argument that
            // is not an AbstractConnectionInstance is never equivalent.
            if (ciMine.getHost() == null || ciTheirs.getHost() == null) {
                return true;
            }
            if (ciMine.getHost().equalsIgnoreCase(ciTheirs.getHost())) {
                if (ciMine.getPort() == ciTheirs.getPort()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void disconnect() throws ConnectionException {
        try {
            serv_.disconnect();
        } catch (FMEServerException e) {
            throw new ConnectionException("Could not disconnect channel ID " + chid_, e);
        }
    }

    @Override
    public boolean ping() throws ConnectionException {
        try {
            // The returned value is ignored; only whether the call throws matters, so this method
            // returns true or throws, and never returns false.
            serv_.getProperty("SESSION_PROP_ISALIVE");
        } catch (FMEServerException ex) {
            throw new ConnectionException(ex);
        }
        return true;
    }

    @Override
    public IConnectionConfig<? extends IConnectionInstance> getConfig() {
        return config_;
    }
}
