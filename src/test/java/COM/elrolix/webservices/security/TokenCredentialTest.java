package COM.elrolix.webservices.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

public class TokenCredentialTest {

	@BeforeClass
	public static void standIn() {
		System.setProperty("fmeserver.standin", "src/test/resources/fmeserver-standin.txt");
	}

	static IFMEServerSession open(Credential credential) throws FMEServerException {
		IFMEServerSession session = FMEServer.createServerSession();
		session.init(credential.createConnectionInfo(session, "127.0.0.1", 7071), new HashMap<String, String>());
		return session;
	}

	@Test
	public void createIssuesATokenThatOpensSessionsFromItsAddressOnly() throws Exception {
		IFMEServerSession session = open(new BasicCredential("tokenholder", "tokenholderpw"));
		// The token is bound to the address passed here, and its text is 40 characters long.
		TokenCredential token = TokenCredential.create(session, "127.0.0.1");
		assertEquals("tokenholder", token.username());
		assertEquals(40, token.token().length());
		assertEquals("tokenholder", open(new TokenCredential(null, token.token(), "127.0.0.1")).getIdentity().getID());
		// A second create for the same user and address returns an equal credential instead of a
		// new token.
		assertEquals(token, TokenCredential.create(session, "127.0.0.1"));
		try {
			// The same token sent from another address fails with an AUTHENTICATION error.
			open(new TokenCredential(null, token.token(), "127.0.0.2"));
			fail();
		} catch (FMEServerException e) {
			assertEquals(FMEServerException.FMEServerExceptionType.AUTHENTICATION, e.getExceptionType());
		}
		session.disconnect();
		// Once the session is disconnected, create answers null instead of throwing.
		assertNull(TokenCredential.create(session, "127.0.0.1"));
	}

	@Test
	public void createReplacesAnExpiredToken() throws Exception {
		IFMEServerSession session = open(new BasicCredential("expiring", "expiringpw"));
		IFMESecurityManager manager = session.getSecurityManager();
		// As the test name says, the token added here counts as expired; create then issues a
		// different token and stores it as the user's token.
		manager.addUserToken("expiring", manager.createUserToken("0ld", "127.0.0.1", 0));
		TokenCredential token = TokenCredential.create(session, "127.0.0.1");
		assertNotEquals("0ld", token.token());
		assertEquals(token.token(), manager.getUserToken("expiring").getToken());
		assertEquals("expiring", open(token).getIdentity().getID());
	}

	@Test
	public void serializesAndComparesAllThreeFields() {
		TokenCredential token = new TokenCredential("admin", "0a1b", "127.0.0.1");
		// Fields are joined by colons in the order user, token, address.
		assertEquals("admin:0a1b:127.0.0.1", token.serialize());
		assertEquals(token, TokenCredential.deserialize(token.serialize()));
		assertEquals(token.hashCode(), TokenCredential.deserialize(token.serialize()).hashCode());
		TokenCredential v6 = new TokenCredential("admin", "0a1b", "fe80::1");
		// An IPv6 address, itself full of colons, still round-trips to an equal credential, so the
		// address is read as everything after the second colon.
		assertEquals(v6, TokenCredential.deserialize(v6.serialize()));
		assertNotEquals(token, new TokenCredential("admin", "0a1b", "127.0.0.2"));
		// The username counts in equality: null and admin differ.
		assertNotEquals(token, new TokenCredential(null, "0a1b", "127.0.0.1"));
		assertEquals(new TokenCredential(null, "0a1b", null), new TokenCredential(null, "0a1b", null));
		assertEquals("", new TokenCredential(null, "0a1b", null).toString());
	}
}
