package COM.elrolix.webservices.security;

import COM.elrolix.utility.ds.Pather;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * A POST to /login/now stores the submitted user as a temporary token for the filter. A POST to
 * /login/end ends the session. Every other request renders the form.
 */
public abstract class AuthFormServlet extends HttpServlet {

  /**
   * This value represents the Web parameter that contains the continuation URL,
   * to which the user will be redirected after successful authentication.
   */
  private static final String kFormReferer = "referer";

  /**
   * When authentication fails or is demanded more than once, this Web parameter
   * is set to alert the JSP rendering code to output a more specific error condition.
   */
  private static final String kKeyStatus = "status";

  /**
   * Prefixed with the class name so it cannot collide with other session attributes.
   */
  private static final String kAttrTempToken = AuthFormServlet.class.getName()+"@token";
  private static final Pather kReqPathDoLogin = Pather.of("/login/now");
  private static final Pather kReqPathLogout = Pather.of("/login/end");

  private static final long serialVersionUID = 1L;

  public enum StatusType {
    AuthorizationFailed, AuthenticationFailed, LoggedOut, Expired
  };

  protected abstract FMEServerUser getAuthDetails(HttpServletRequest request, HttpServletResponse response);

  protected abstract void fetchDefault(HttpServletRequest request, HttpServletResponse response, StatusType status) throws ServletException, IOException;

  @Override
  protected void doPost(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException,
  IOException {
    if (kReqPathDoLogin.equals(req.getServletPath())) {
      // The servlet path corresponds to the literal /login/now, so assume the
      // login form has been submitted; store the token temporarily and redirect
      final FMEServerUser tok = getAuthDetails(req, resp);

      // Extract the continuation URL from the POST body
      final String sReferer = req.getParameter(kFormReferer);
      // Store the principal token into the session so that the Filter servlet
      // can access it for authorization.
      setTemporaryToken(req.getSession(true), tok);
      // The token is already in the session at this point. A missing, empty or non-local referer
      // is answered with 400 instead of a redirect.
      if (sReferer == null || sReferer.length() == 0 || !isLocalPath(sReferer)) {
        resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
      } else {
        resp.sendRedirect(sReferer);
      }
      return;
    } else if (kReqPathLogout.equals(req.getServletPath())) {
      final HttpSession session = req.getSession(false);
      if (session != null) {
        final String sId = session.getId();
        session.invalidate();
        Logger.getLogger(AuthFormServlet.class.getName()).fine(
            MessageFormat.format("Invalidated HTTP Session {0}", sId));
      }
      fetchDefault(req, resp, StatusType.LoggedOut);
      return;
    } else {
      // Without a continuation, the form falls back to the context root.
      req.setAttribute(kFormReferer, req.getContextPath());
      // The status is null unless retry or forward set it before dispatching here.
      fetchDefault(req, resp, (StatusType) req.getAttribute(kKeyStatus));
      return;
    }
  }

  @Override
  protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException,
  IOException {
    fetchDefault(req, resp, (StatusType) req.getAttribute(kKeyStatus));
  }

  protected ServletContext getContext() {
    return super.getServletContext();
  }

  /**
   * Accepts only paths with a single leading slash. "//host" and "/\host" are rejected because
   * browsers may read them as links to another host. Any control character, such as CR or LF, is
   * also rejected.
   */
  private static boolean isLocalPath(final String sPath) {
    if (!sPath.startsWith("/") || sPath.startsWith("//") || sPath.startsWith("/\\")) {
      return false;
    }
    for (int i = 0; i < sPath.length(); i++) {
      if (Character.isISOControl(sPath.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  /**
   * A null session yields null, so callers may pass getSession(false).
   */
  static FMEServerUser getTemporaryToken(final HttpSession sess) {
    return sess == null ? null : (FMEServerUser) sess.getAttribute(kAttrTempToken);
  }

  private static void setTemporaryToken(final HttpSession sess, final FMEServerUser tok) {
    sess.setAttribute(kAttrTempToken, tok);
  }

  /**
   * A null session holds no token, so callers may pass getSession(false).
   */
  static void destroyTemporaryToken(final HttpSession sess) {
    if (sess != null) sess.removeAttribute(kAttrTempToken);
  }

  /**
   * Records the failure and keeps the requested URI as the continuation, then sends 401 and
   * forwards to the named form servlet. The response must not be committed yet.
   */
  static void retry(final ServletContext ctx, final HttpServletRequest request, final HttpServletResponse response,
      final String sServletName, final StatusType enFailure) throws ServletException, IOException {
    request.setAttribute(kKeyStatus, enFailure);
    request.setAttribute(kFormReferer, request.getRequestURI());
    response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
    ctx.getNamedDispatcher(sServletName).forward(request, response);
  }

  /**
   * Same as retry, but the status is always Expired.
   */
  static void forward(final ServletContext ctx, final HttpServletRequest request, final HttpServletResponse response,
      final String sServletName) throws ServletException, IOException {
    request.setAttribute(kKeyStatus, StatusType.Expired);
    request.setAttribute(kFormReferer, request.getRequestURI());
    response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
    ctx.getNamedDispatcher(sServletName).forward(request, response);
  }

}
