/*
 * A server config for schedule connections; unlike the notifier and relayer configs, it declares
 * its own serialVersionUID. createConnection wraps this config in a SchedulerConnectionInstance,
 * and createNew copies every setting but the credential, swapping in the given one for per-user
 * connections.
 */
package COM.elrolix.web.conn;

import COM.elrolix.webservices.security.Credential;

import java.util.Locale;

public class SchedulerConnectionConfig extends AbstractServerConfig<SchedulerConnectionInstance> {
    private static final long serialVersionUID = 8716869825379475949L;

    public SchedulerConnectionConfig(String sHost, int nPort) {
        super(sHost, nPort);
    }

    public SchedulerConnectionConfig(String sHost, int nPort, Credential credential, String sClientID, Locale locale, String failoverServerNames, String sResourcePaths) {
        super(sHost, nPort, credential, sClientID, locale, failoverServerNames, sResourcePaths);
    }

    public SchedulerConnectionConfig createNew(Credential credential) {
        return new SchedulerConnectionConfig(host_, port_, credential, clid_, locale_, failoverServerNames_, resourcePaths_);
    }

    @Override
    public SchedulerConnectionInstance createConnection(long nChannelID) throws ConnectionException {
        return new SchedulerConnectionInstance(nChannelID, this);
    }
}
