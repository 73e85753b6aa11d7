/*
 * Checks how FMEServerUser and SingleSignOnProperties keep their state in an HttpSession, and how
 * users compare. The session helper is a dynamic proxy backed by a HashMap: only setAttribute and
 * getAttribute do anything, and every other session method returns null. Each call to the helper
 * gives a new, empty session, so two calls never share attributes.
 */
package COM.elrolix.webservices.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.Test;

public class FMEServerUserTest {

	/** A session that keeps its attributes in a map. */
	static HttpSession session() {
		final Map<Object, Object> attributes = new HashMap<Object, Object>();
		return (HttpSession) Proxy.newProxyInstance(FMEServerUserTest.class.getClassLoader(), new Class<?>[] { HttpSession.class },
				(proxy, method, args) -> method.getName().equals("setAttribute") ? attributes.put(args[0], args[1])
						: method.getName().equals("getAttribute") ? attributes.get(args[0]) : null);
	}

	@Test
	public void currentUserIsKeptPerSession() {
		HttpSession session = session();
		FMEServerUser user = new FMEServerUser("admin", "adminpw");
		FMEServerUser.setCurrentUser(session, user);
		assertSame(user, FMEServerUser.getCurrentUser(session));
		// Both an unrelated session and a null session yield no user.
		assertNull(FMEServerUser.getCurrentUser(session()));
		assertNull(FMEServerUser.getCurrentUser(null));
	}

	@Test
	public void usersAreEqualByCredentialAndExtra() {
		FMEServerUser user = new FMEServerUser("admin", "adminpw");
		assertEquals(user, new FMEServerUser(new BasicCredential("admin", "adminpw")));
		assertEquals(user.hashCode(), new FMEServerUser("admin", "adminpw").hashCode());
		// An extra field, or an anonymous subclass, makes users unequal even when name and
		// password match.
		assertNotEquals(user, new FMEServerUser("admin", "adminpw", "extra"));
		assertNotEquals(user, new FMEServerUser("admin", "adminpw") { });
		// The user's own name decides: admin holding a BasicCredential for someone still equals
		// admin/adminpw.
		assertEquals(user, new FMEServerUser("admin", new BasicCredential("someone", "adminpw")));
		// A user built with a null password equals one holding a TokenCredential for the same
		// name.
		assertEquals(new FMEServerUser("admin", (String) null), new FMEServerUser("admin", new TokenCredential("admin", "0a1b", null)));
		// setPassword changes equality, so a user held as a map key or set member must not be
		// changed in place.
		user.setPassword("other");
		assertNotEquals(user, new FMEServerUser("admin", "adminpw"));
	}

	@Test
	public void singleSignOnPropertiesAreOnePerSessionAndMigrate() {
		assertNull(SingleSignOnProperties.getFrom(null));
		HttpSession session = session();
		SingleSignOnProperties properties = SingleSignOnProperties.getFrom(session);
		assertEquals(SingleSignOnProperties.State.Unauthenticated, properties.state());
		properties.setState(SingleSignOnProperties.State.Authenticated);
		assertSame(properties, SingleSignOnProperties.getFrom(session));
		HttpSession other = session();
		// migrate carries the Authenticated state over into the other session.
		properties.migrate(other);
		assertEquals(SingleSignOnProperties.State.Authenticated, SingleSignOnProperties.getFrom(other).state());
	}
}
