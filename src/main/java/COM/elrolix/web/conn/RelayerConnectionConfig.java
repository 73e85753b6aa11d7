/*
 * A server config that produces RelayerConnectionInstance objects bound to itself. createNew keeps
 * every setting except the credential, which it replaces with the one given, so a per-user config
 * shares the base host, port and directives.
 */
package COM.elrolix.web.conn;

import COM.elrolix.webservices.security.Credential;

import java.util.Locale;

public class RelayerConnectionConfig extends AbstractServerConfig<RelayerConnectionInstance> {
    public RelayerConnectionConfig(String sHost, int nPort) {
        super(sHost, nPort);
    }

    public RelayerConnectionConfig(String sHost, int nPort, Credential credential, String sClientID, Locale locale, String failoverServerNames, String sResourcePaths) {
        super(sHost, nPort, credential, sClientID, locale, failoverServerNames, sResourcePaths);
    }

    public RelayerConnectionConfig createNew(Credential credential) {
        return new RelayerConnectionConfig(host_, port_, credential, clid_, locale_, failoverServerNames_, resourcePaths_);
    }

    @Override
    public RelayerConnectionInstance createConnection(long nChannelID) throws ConnectionException {
        return new RelayerConnectionInstance(nChannelID, this);
    }
}
