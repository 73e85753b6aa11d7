package COM.elrolix.webservices.security;

import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;

/**
 * What a user proves their identity with when a server session is opened.
 */
public interface Credential {

    /**
     * The account name, or null when only the server can tell it (token and single sign-on).
     */
    String username();

    /**
     * The value the server identifies the user by: the name, the token or the SSO data.
     */
    String principal();

    /**
     * Connection information that opens a session at host and port with this credential.
     */
    IFMEServerConnectionInfo createConnectionInfo(IFMEServerSession session, String host, int port);

    /**
     * The fields of the credential joined by colons.
     */
    String serialize();
}
