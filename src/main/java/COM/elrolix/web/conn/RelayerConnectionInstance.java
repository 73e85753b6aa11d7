/*
 * A connection instance that fetches the relay manager from the session already opened by the
 * superclass constructor.
 */
package COM.elrolix.web.conn;

import COM.elrolix.fmeserver.api.relay.IFMERelayManager;

public class RelayerConnectionInstance extends AbstractConnectionInstance {
    private final IFMERelayManager relayman_;

    public RelayerConnectionInstance(long chid, RelayerConnectionConfig cfg) throws ConnectionException {
        super(chid, cfg);
        relayman_ = serv_.getRelayManager();
    }

    public IFMERelayManager getRelayMan() {
        return relayman_;
    }
}
