package COM.elrolix.web.conn;

/**
 * The server did not accept the credential of the config.
 * 
 */
public class AuthenticationFailureException extends ConnectionException {
    private static final long serialVersionUID = 5127738851386418227L;

    private final IConnectionConfig<?> config_;

    public AuthenticationFailureException(Throwable cause, IConnectionConfig<?> cfg) {
        super("Authentication failed for " + cfg, cause);
        config_ = cfg;
    }

    public IConnectionConfig<?> getConfig() {
        return config_;
    }
}
