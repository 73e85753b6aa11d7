/*
 * Holds the settings used to open an FME Server session: host, port, credential, client ID,
 * locale, failover server names and resource paths. It also defines equality and hashing over a
 * subset of them. All values are fixed at construction, and AbstractConnectionInstance reads them
 * through the getters when it builds its session directives.
 */
package COM.elrolix.web.conn;

import COM.elrolix.webservices.security.BasicCredential;
import COM.elrolix.webservices.security.Credential;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * Abstract super class of any {@link IConnectionConfig} implemetations related to FMEServer connections. It carries
 * most of the common utility methods and implementations.
 * 
 * 
 */
public abstract class AbstractServerConfig<Inst extends AbstractConnectionInstance> implements IConnectionConfig<Inst> {
    protected final String host_;

    protected final String clid_;
    
    protected final String failoverServerNames_;
    
    protected final String resourcePaths_;

    /**
     * Never null, because the constructor substitutes an empty BasicCredential; this is why equals
     * can call credential_.equals without a null check.
     */
    protected final Credential credential_;

    protected final int port_;

    protected final Locale locale_;

    // The member of this class shouldn't be changed to a non-serializable or
	// the overall serializabilty of subclasses will be broken.
	private static final long serialVersionUID = 3214306787487774813L;

    public AbstractServerConfig(String sHost, int nPort) {
        // The client ID defaults to an empty string rather than null, so the CLIENT_ID directive
        // is still sent. The null credential is replaced by an empty one, and locale, failover
        // names and resource paths stay null.
        this(sHost, nPort, null, "", null, null, null);
    }
    
    public AbstractServerConfig(String sHost, int nPort, Credential credential, String sClientID, Locale locale, String failoverServerNames, String sResourcePaths) {
        host_ = sHost;
        port_ = nPort;
        credential_ = credential == null ? BasicCredential.createEmptyCredential() : credential;
        clid_ = sClientID;
        locale_ = locale; 
        failoverServerNames_ = failoverServerNames;
        resourcePaths_ = sResourcePaths;
    }

    public String getHost() {
        return host_;
    }

    public int getPort() {
        return port_;
    }

    public Credential getCredential() {
        return credential_;
    }

    public String getClientID() {
        return clid_;
    }

    public String getResourcePaths() {
        return resourcePaths_;
    }
    
    public String getFailoverServerNames() {
        return failoverServerNames_;
    }
    
    public Locale getLocale() {
    	return locale_;
    }
    
    @Override
    public int hashCode() {
        // Mixes in only the client ID, host, port and credential, matching equals; locale,
        // failover names and resource paths affect neither method. Example: a null client ID and
        // host with port 8080 gives 1174001 plus the credential's hash code.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((clid_ == null) ? 0 : clid_.hashCode());
        result = prime * result + ((host_ == null) ? 0 : host_.hashCode());
        result = prime * result + port_;
        result = prime * result + ((credential_ == null) ? 0 : credential_.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Any AbstractServerConfig subclass passes this check, so configs of different subclasses
        // with the same client ID, host, port and credential compare equal.
        if (!(obj instanceof AbstractServerConfig<?>))
            return false;
        AbstractServerConfig<?> other = (AbstractServerConfig<?>) obj;
        if (clid_ == null) {
            if (other.clid_ != null)
                return false;
        } else if (!clid_.equals(other.clid_))
            return false;
        if (host_ == null) {
            if (other.host_ != null)
                return false;
        } else if (!host_.equals(other.host_))
            return false;
        if (port_ != other.port_)
            return false;
        return credential_.equals(other.credential_);
    }

    @Override
    public String toString() {
        // The port goes in as a string, so no locale grouping turns 8080 into "8,080".
        return MessageFormat.format("[ {0}@{1}:{2} ]", credential_, host_, Integer.toString(port_));
    }

}
