/*
 * Holds a user name and password and passes both to the server session when connection information
 * is created; serialize joins them with a colon. The name is fixed once constructed, while the
 * password can be replaced. equals and hashCode compare both fields, and a null field matches only
 * another null.
 */
package COM.elrolix.webservices.security;

import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;

import java.io.Serializable;

/**
 * A user name and password; two are equal when both fields are.
 */
public class BasicCredential implements Credential, Serializable {

    private static final long serialVersionUID = 6512098370468511230L;

    private final String username_;
    /**
     * Not final because setPassword replaces it; the hash code changes with it, so a hash-based
     * collection already holding this credential no longer finds it after the change.
     */
    private String password_;

    public BasicCredential(String username, String password) {
        username_ = username;
        password_ = password;
    }

    /**
     * The credential of no one: empty name and password.
     */
    public static BasicCredential createEmptyCredential() {
        return new BasicCredential("", "");
    }

    @Override
    public String username() {
        return username_;
    }

    @Override
    public String principal() {
        return username_;
    }

    public String password() {
        return password_;
    }

    public void setPassword(String password) {
        password_ = password;
    }

    @Override
    public IFMEServerConnectionInfo createConnectionInfo(IFMEServerSession session, String host, int port) {
        return session.createServerConnectionInfo(host, port, username_, password_);
    }

    @Override
    public String serialize() {
        return username_ + ':' + password_;
    }

    @Override
    public int hashCode() {
        // The name's hash times 31 plus the password's hash, with 0 standing in for a null field;
        // two credentials equal by equals get the same value.
        return 31 * (username_ == null ? 0 : username_.hashCode()) + (password_ == null ? 0 : password_.hashCode());
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof BasicCredential)) {
            return false;
        }
        BasicCredential o = (BasicCredential) other;
        return (username_ == null ? o.username_ == null : username_.equals(o.username_))
            && (password_ == null ? o.password_ == null : password_.equals(o.password_));
    }

    /**
     * The name only, never the password.
     */
    @Override
    public String toString() {
        return (username_ == null) ? "" : username_;
    }
}
