package COM.elrolix.web.conn;

import java.io.Serializable;

/**
 * Settings from which an {@link AbstractConnectionPool} opens its connections. Configs are compared with equals to
 * find a pooled connection opened with the same settings.
 * 
 */
public interface IConnectionConfig<Inst extends IConnectionInstance> extends Serializable {
    /**
     * Open a new connection.
     * 
     * @param nChannelID
     *            ID the pool gives the new connection.
     */
    public Inst createConnection(long nChannelID) throws ConnectionException;
}
