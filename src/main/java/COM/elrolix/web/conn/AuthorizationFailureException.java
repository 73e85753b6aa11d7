package COM.elrolix.web.conn;

/**
 * The user of the config may not use the server.
 * 
 */
public class AuthorizationFailureException extends ConnectionException {
    private static final long serialVersionUID = -8464720415327043954L;

    private final IConnectionConfig<?> config_;

    public AuthorizationFailureException(Throwable cause, IConnectionConfig<?> cfg) {
        super("Authorization failed for " + cfg, cause);
        config_ = cfg;
    }

    public IConnectionConfig<?> getConfig() {
        return config_;
    }
}
