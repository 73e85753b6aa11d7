/*
 * A credential made of a server user token and the client address it was issued for. create asks
 * the session's security manager for a token for the session identity through generateUserToken.
 * That method returns a stored token that has not expired, replaces an expired one with a new one,
 * or adds a new one, and it returns null on FMEServerException, which makes create return null.
 * createConnectionInfo passes the token with a CLIENT_ADDRESS directive. serialize and deserialize
 * use "user:token:address", and equality and hashing cover all three fields.
 */
package COM.elrolix.webservices.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.management.security.IFMEUserToken;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class TokenCredential implements Credential, Serializable {

    /**
     * Passed to createUserToken as the expiration timeout: 36000 seconds is ten hours.
     */
    private static final long DEFAULT_EXPIRATION_TIMEOUT_IN_SEC = 36000;

    private static final long serialVersionUID = 2467800943112084812L;

    private static final SecureRandom RANDOM = new SecureRandom();

    private final String username_;
    private final String token_;
    private final String clientAddress_;

    public TokenCredential(String username, String token, String clientAddress) {
        username_ = username;
        token_ = token;
        clientAddress_ = clientAddress;
    }

    @Override
    public String username() {
        return username_;
    }

    @Override
    public String principal() {
        return token();
    }

    @Override
    public IFMEServerConnectionInfo createConnectionInfo(IFMEServerSession session, String host, int port) {
        Map<String, String> directives = new HashMap<String, String>();
        directives.put("CLIENT_ADDRESS", clientAddress_);
        return session.createServerConnectionInfo(host, port, token_, directives);
    }

    public String token() {
        return token_;
    }

    public static TokenCredential create(IFMEServerSession session, String clientAddress) {
        String username = session.getIdentity().getID();
        IFMESecurityManager manager = session.getSecurityManager();
        String token = generateUserToken(manager, username, clientAddress);

        // A null or empty token from generateUserToken yields null instead of a credential.
        return isNullOrEmpty(token) ? null : new TokenCredential(username, token, clientAddress);
    }

    public static String generateUserToken(IFMESecurityManager manager, String username, String clientAddress) {
        try {
            // A new token is built before the existence check, so one is created even when an
            // unexpired stored token is returned and the new one is discarded.
            IFMEUserToken newUserToken = manager.createUserToken(buildToken(username, System.currentTimeMillis()),
                    clientAddress, DEFAULT_EXPIRATION_TIMEOUT_IN_SEC);
            if (manager.userTokenExists(username)) {
                if (manager.hasUserTokenExpired(username)) {
                    manager.updateUserToken(username, newUserToken);
                    return newUserToken.getToken();
                } else {
                    IFMEUserToken oldUserToken = manager.getUserToken(username);
                    return oldUserToken.getToken();
                }
            } else {
                manager.addUserToken(username, newUserToken);
                return newUserToken.getToken();
            }
        } catch (FMEServerException e) {
            return null;
        }
    }

    // Random salt keeps the token from being guessable from the user name and time
    private static String buildToken(String username, long currentTimeMillis) {
        // 20 random bytes become 40 hex characters in the hashed input; shaHex returns a
        // 40-character SHA-1 hex string.
        byte[] salt = new byte[20];
        RANDOM.nextBytes(salt);
        return DigestUtils.shaHex(username + ':' + currentTimeMillis + ':' + Hex.encodeHexString(salt));
    }

    private static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    @Override
    public int hashCode() {
        // Null fields contribute 0, which keeps the hash consistent with the null-safe equals
        // below.
        final int prime = 31;
        int result = 1;
        result = prime * result + hashCode(username_);
        result = prime * result + hashCode(token_);
        result = prime * result + hashCode(clientAddress_);
        return result;
    }

    private static int hashCode(Object o) {
        return o == null ? 0 : o.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (other == null) {
            return false;
        } else if (getClass() != other.getClass()) {
            return false;
        } else {
            TokenCredential o = (TokenCredential) other;
            return equals(username_, o.username_)
                && equals(token_, o.token_)
                && equals(clientAddress_, o.clientAddress_);
        }
    }

    private static <T> boolean equals(T o1, T o2)
    {
        // Null-safe: two nulls are equal, and a null never equals a non-null value.
        return (o1 == null) ? (o1 == o2) : o1.equals(o2);
    }

    @Override
    public String toString() {
        // Prints only the user name, or "" when it is null, so the token does not appear in the
        // text.
        return (username_ == null) ? "" : username_;
    }
    
    /**
     * Field order must match serialize(). The client address is the rest after the second colon, so
     * an IPv6 address keeps its colons; an empty user name or address is null. Fewer than three
     * colon-separated fields throws ArrayIndexOutOfBoundsException.
     */
    public static Credential deserialize(String sData) {
        String[] vsFields = sData.split(":", 3);
        return new TokenCredential(vsFields[0].isEmpty() ? null : vsFields[0], vsFields[1],
                vsFields[2].isEmpty() ? null : vsFields[2]);
    }
    
    @Override
    public String serialize() {
        // Nulls become empty fields: user null, token "abc" and address "::1" give ":abc:::1",
        // which deserialize splits into "", "abc" and "::1".
        return (username_ == null ? "" : username_) + ':' + token_ + ':' + (clientAddress_ == null ? "" : clientAddress_);
    }

}
