package COM.elrolix.web.conn;

/**
 * A connection held in an {@link AbstractConnectionPool}.
 * 
 */
public interface IConnectionInstance {
    /**
     * Whether the other connection goes to the same place as this one.
     */
    public boolean equivalent(IConnectionInstance other);

    public void disconnect() throws ConnectionException;

    /**
     * Test the connection; it is dropped from its pool when this fails.
     */
    public boolean ping() throws ConnectionException;

    public IConnectionConfig<? extends IConnectionInstance> getConfig();
}
