/*
 * Renders the login page and builds a user from a posted form, taking the name from the user field
 * and the password from the password field. The page posts back to the login path and carries the
 * referer request attribute along in a hidden field.
 */
package COM.elrolix.example;

import COM.elrolix.webservices.security.AuthFormServlet;
import COM.elrolix.webservices.security.FMEServerUser;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** The login form; it posts to /login/now and logs out with /login/end. */
public class ExampleLoginForm extends AuthFormServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected FMEServerUser getAuthDetails(HttpServletRequest request, HttpServletResponse response) {
		// Either value is null when its field was not posted.
		return new FMEServerUser(request.getParameter("user"), request.getParameter("password"));
	}

	@Override
	protected void fetchDefault(HttpServletRequest request, HttpServletResponse response, StatusType status) throws IOException {
		Object referer = request.getAttribute("referer");
		// The content type and charset must be set before getWriter is called, or the writer will
		// not encode in UTF-8.
		response.setContentType("text/html;charset=UTF-8");
		PrintWriter out = response.getWriter();
		// A null status shows the first prompt; otherwise the status's string form is shown. With
		// no referer attribute, the hidden field holds the context path plus /app/form, for
		// example /example/app/form under the launcher.
		out.print("<html><body><p>" + (status == null ? "Please log in." : status) + "</p>"
				+ "<form method=\"post\" action=\"" + request.getContextPath() + "/login/now\">"
				+ "<input name=\"user\"/> <input name=\"password\" type=\"password\"/>"
				+ "<input type=\"hidden\" name=\"referer\" value=\"" + (referer == null ? request.getContextPath() + "/app/form" : referer) + "\"/>"
				+ "<input type=\"submit\" value=\"Log in\"/></form></body></html>");
	}
}
