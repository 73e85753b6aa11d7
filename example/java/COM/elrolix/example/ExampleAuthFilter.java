package COM.elrolix.example;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.webservices.security.Credential;
import COM.elrolix.webservices.security.FMEServerAuthFilter;
import COM.elrolix.webservices.security.FMEServerUser;

import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Form login: a user is authenticated by opening a server session with the credential, on the
 * host and port named by the context parameters server-host and server-port.
 */
public class ExampleAuthFilter extends FMEServerAuthFilter {

	/** Opens a session to the server named by the context parameters; the caller disconnects it. */
	static IFMEServerSession openSession(ServletContext ctx, Credential credential) throws FMEServerException {
		IFMEServerSession session = FMEServer.createServerSession();
		session.init(credential.createConnectionInfo(session, ctx.getInitParameter("server-host"),
				Integer.parseInt(ctx.getInitParameter("server-port"))), new HashMap<String, String>());
		return session;
	}

	@Override
	protected AuthenticationResults authenticate(HttpServletRequest request, Credential credential) throws FMEServerException {
		IFMEServerSession session;
		try {
			session = openSession(request.getSession().getServletContext(), credential);
		} catch (FMEServerException e) {
			return new AuthenticationResults(AuthStatusType.AuthenticationFailure);
		}
		session.disconnect();
		return new AuthenticationResults(AuthStatusType.OK, credential.username());
	}

	@Override
	protected boolean isSecurityEnabled() {
		return true;
	}

	@Override
	protected SecurityMode getSecurityMode() {
		return SecurityMode.Form;
	}

	@Override
	protected FMEServerUser getDefaultUser() {
		return null;
	}
}
