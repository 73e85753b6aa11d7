/*
 * A server config whose createConnection yields a NotifierConnectionInstance bound to this config.
 * createNew copies host, port, client ID, locale, failover names and resource paths but swaps in
 * the given credential, so a manager can derive a per-user config from its base one.
 */
package COM.elrolix.web.conn;

import COM.elrolix.webservices.security.Credential;

import java.util.Locale;

public class NotifierConnectionConfig extends AbstractServerConfig<NotifierConnectionInstance> {
    public NotifierConnectionConfig(String sHost, int nPort) {
        super(sHost, nPort);
    }

    public NotifierConnectionConfig(String sHost, int nPort, Credential credential, String sClientID, Locale locale, String failoverServerNames, String sResourcePaths) {
        super(sHost, nPort, credential, sClientID, locale, failoverServerNames, sResourcePaths);
    }

    public NotifierConnectionConfig createNew(Credential credential) {
        return new NotifierConnectionConfig(host_, port_, credential, clid_, locale_, failoverServerNames_, resourcePaths_);
    }

    @Override
    public NotifierConnectionInstance createConnection(long nChannelID) throws ConnectionException {
        return new NotifierConnectionInstance(nChannelID, this);
    }
}
