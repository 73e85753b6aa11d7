package COM.elrolix.web.conn;

import COM.elrolix.webservices.security.Credential;

import java.util.Locale;

/**
 * A default implementation of {@link AbstractServerConfig} for use with {@link DefaultConnectionInstance}.
 * 
 * @see AbstractServerConfig
 * @see DefaultConnectionInstance
 * 
 */
public class DefaultServerConfig extends AbstractServerConfig<DefaultConnectionInstance> {
    // The member of this class shouldn't be changed to a non-serializable or
    // the overall serializabilty of subclasses will be broken.
    private static final long serialVersionUID = -219290439304330621L;

    public DefaultServerConfig(String sHost, int nPort) {
        super(sHost, nPort);
    }

    public DefaultServerConfig(String sHost, int nPort, Credential credential, String sClientID, Locale locale, String failoverServerNames, String sResourcePaths) {
        super(sHost, nPort, credential, sClientID, locale, failoverServerNames, sResourcePaths);
    }

    /**
     * Copies every setting except the credential, so the copy differs in equals only by
     * credential. A null credential becomes the empty credential.
     */
    public DefaultServerConfig createNew(Credential credential) {
        return new DefaultServerConfig(host_, port_, credential, clid_, locale_, failoverServerNames_, resourcePaths_);
    }

    @Override
    public DefaultConnectionInstance createConnection(long nChannelID) throws ConnectionException {
        // The instance opens and initializes a server session in its constructor, so this call
        // contacts the server and can throw.
        return new DefaultConnectionInstance(nChannelID, this);
    }

}
