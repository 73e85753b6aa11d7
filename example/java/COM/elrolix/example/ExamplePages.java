/*
 * Serves the form page. Using the logged-in user's credential, it opens a server session and looks
 * up a service and a workspace named by context init parameters. It stores both as request
 * attributes, closes the session, and then forwards to a JSP that renders them.
 */
package COM.elrolix.example;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.web.servlet.PageServer;
import COM.elrolix.webservices.security.FMEServerUser;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Pages mapped by init parameters: "form" shows the published parameters of a service. */
public class ExamplePages extends PageServer {
	private static final long serialVersionUID = 1L;

	public void form(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			// Reuses the auth filter's helper, so this page connects to the same host and port
			// that login checked against.
			IFMEServerSession session = ExampleAuthFilter.openSession(getServletContext(),
					FMEServerUser.getCurrentUser(request.getSession(false)).getCredential());
			try {
				IFMERepositoryManager repositories = session.getRepositoryManager();
				request.setAttribute("service", repositories.getService(getServletContext().getInitParameter("service")));
				request.setAttribute("workspace", repositories.getRepository(getServletContext().getInitParameter("repository"))
						.getWorkspace(getServletContext().getInitParameter("workspace")));
			} finally {
				// Disconnects in finally, so the session is closed even when a lookup throws.
				session.disconnect();
			}
		} catch (FMEServerException e) {
			// Wrapping the server error lets the servlet container report it as a failed request.
			throw new ServletException(e);
		}
		// The forward only runs when both lookups succeeded, and by then the session is already
		// closed.
		request.getRequestDispatcher("/WEB-INF/jsp/form.jsp").forward(request, response);
	}
}
