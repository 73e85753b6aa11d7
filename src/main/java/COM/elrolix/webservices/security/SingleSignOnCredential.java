package COM.elrolix.webservices.security;

import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The data of a Negotiate (single sign-on) exchange, bound to the client's address. The data is
 * set from the request and may be replaced by the server's reply, which takeAuthData hands out once.
 */
public class SingleSignOnCredential implements Credential, Serializable {

    private static final long serialVersionUID = -3000761386470735410L;

    private final String remoteAddress_;
    private String authData_;

    public SingleSignOnCredential(String remoteAddress) {
        remoteAddress_ = remoteAddress;
    }

    public void setAuthData(String authData) {
        authData_ = authData;
    }

    /**
     * Returns the data and clears it.
     */
    public String takeAuthData() {
        String authData = authData_;
        authData_ = null;
        return authData;
    }

    @Override
    public String username() {
        return null;
    }

    @Override
    public String principal() {
        return authData_;
    }

    /**
     * The data goes to the server as a token bound to the client's address.
     */
    @Override
    public IFMEServerConnectionInfo createConnectionInfo(IFMEServerSession session, String host, int port) {
        Map<String, String> directives = new HashMap<String, String>();
        directives.put("CLIENT_ADDRESS", remoteAddress_);
        return session.createServerConnectionInfo(host, port, authData_, directives);
    }

    @Override
    public String serialize() {
        return remoteAddress_ + ':' + authData_;
    }
}
