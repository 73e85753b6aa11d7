/*
 * A servlet filter that, when security is on, authenticates each request in one of three modes
 * before passing it down the chain; when security is off it passes everything straight through.
 * Session mode reuses the user stored in the HTTP session, or builds one from Basic headers or a
 * default user. Basic mode checks the headers on every request and sends a challenge on failure.
 * Form mode works from the login servlet's temporary token and SSO flags held in the session, and
 * forwards to a named form servlet when no identity is known. Subclasses supply the enable switch,
 * the mode, the default user and the credential check.
 */
package COM.elrolix.webservices.security;

import COM.elrolix.fmeserver.api.FMEServerException;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public abstract class FMEServerAuthFilter implements Filter {

  public static enum SecurityMode {
    Basic, Token, Form, Session
  }

  public static enum AuthStatusType {
    AuthorizationFailure, AuthenticationFailure, OK
  }

  /**
   * Holds the outcome of one authentication. The status picks the branch taken, and identity, when
   * set, is the name under which the user is then stored, which may differ from the name supplied.
   */
  protected static class AuthenticationResults {
    String identity;
    AuthStatusType status;
    public AuthenticationResults(final AuthStatusType status){
      this(status,null);
    }
    public AuthenticationResults(final AuthStatusType status,
                                 final String sIdentity) {
      this.status = status;
      identity = sIdentity;
    }
  }

  /**
   * Set by init. Form mode reads its init parameter and servlet context through this config, so
   * init must run before any request is filtered.
   */
  private FilterConfig config;

  @Override
  public void destroy() {
  }

  /**
   * Runs before the mode switch on every secured request, so a subclass can inspect or alter the
   * request first. It is not called when security is off.
   */
  public void onBeforeChallenge(final HttpServletRequest request, final HttpServletResponse response)
      throws ServletException {
    // Hook for subclasses; does nothing by default
  }

  /**
   * Invalidates only a session that existed before this request, then stores the user in a fresh
   * or still-new session. This places the authenticated user under a session id different from any
   * id used earlier.
   */
  protected void setNewAuthenticatedState(final HttpServletRequest req, final FMEServerUser user) {
    final HttpSession session = req.getSession(false);
    if (session != null) {
      if (!session.isNew()) {
        session.invalidate();
      }
    }
    // After invalidation, getSession(true) yields a new session. A session that is still new was
    // not invalidated, so it is reused.
    FMEServerUser.setCurrentUser(req.getSession(true), user);
  }

  @Override
  public void doFilter(final ServletRequest req, final ServletResponse resp, final FilterChain chain)
      throws IOException, ServletException {

    final HttpServletRequest request = (HttpServletRequest) req;
    final HttpServletResponse response = (HttpServletResponse) resp;
    if (isSecurityEnabled()) {
      onBeforeChallenge(request, response);

      switch (getSecurityMode()) {

      // In Session mode, the stored user is authenticated again on every request. Headers or the
      // default user are consulted only when the session holds no user.
      case Session:
        FMEServerUser uCurrent = FMEServerUser.getCurrentUser(request.getSession(false));
        FMEServerUser uNew = null;

        // uNew marks a user that came from headers or from the default user rather than from the
        // session. It stays null when the session already holds a user.
        if (uCurrent == null) {
          final HTTPBasicAuthentication auth = new HTTPBasicAuthentication(request);
          if (auth.validate()) {
            uCurrent = uNew = new FMEServerUser(auth);
          } else {
            uCurrent = uNew = getDefaultUser();
          }
        }
        // uCurrent is null here only when the session held no user, the headers did not validate,
        // and there is no default user.
        if (uCurrent != null) {
          try {
            final AuthenticationResults authresult = authenticate(request, uCurrent);
            switch (authresult.status) {
            case OK:
              // Given the branches above, uNew is either null or the same object as uCurrent. So
              // this condition stores the user exactly when it was not taken from the session.
              if (!uCurrent.equals(uNew) && uNew != null || uCurrent == uNew) {
                setNewAuthenticatedState(request, uCurrent);
              }
              chain.doFilter(req, resp);
              break;
            case AuthorizationFailure:
            case AuthenticationFailure:
              // Session mode answers a failure with a plain 401 sent through sendError, rather
              // than calling the Basic challenge.
              response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
              break;
            }
          } catch (final FMEServerException e) {
            throw new ServletException(e);
          }
        } else {
          response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
        }
        break;

      // In Basic mode, the headers are checked on every request, and the default user stands in
      // when they do not validate.
      case Basic:
        final HTTPBasicAuthentication auth = new HTTPBasicAuthentication(request);
        FMEServerUser tok;
        if (auth.validate()) {
          tok = new FMEServerUser(auth);
        } else {
          tok = getDefaultUser();
        }
        // With no valid headers and no default user, the challenge is sent without calling
        // authenticate.
        if (tok == null) {
          HTTPBasicAuthentication.challenge(response);
        } else {
          try {
            final AuthenticationResults authresult = authenticate(request, tok);
            switch (authresult.status) {
            case OK:
              // The authenticated identity may differ from the supplied user name;
              // start a new session whenever the resulting user changes
              final FMEServerUser uAuthenticated = new FMEServerUser(authresult.identity, tok.getCredential());
              final FMEServerUser uSession = FMEServerUser.getCurrentUser(request.getSession(false));
              // A null session user never equals uAuthenticated, and neither does one carrying a
              // non-null extra object, since uAuthenticated has none. Either case starts a new
              // session.
              if (!uAuthenticated.equals(uSession)) {
                setNewAuthenticatedState(request, uAuthenticated);
              }
              chain.doFilter(req, resp);
              break;
            case AuthorizationFailure:
            case AuthenticationFailure:
              HTTPBasicAuthentication.challenge(response);
              break;
            }
          } catch (final FMEServerException e) {
            throw new ServletException(e);
          }
        }
        break;

      // In Form mode, five inputs decide the outcome: the login servlet's temporary token, the
      // session user, the default user, and the SSO flags stored in the session. Together they
      // choose between authenticating, replaying a failed SSO result, or forwarding to the servlet
      // named by the form-servlet init parameter.
      case Form:
        final String sServletName = getConfig().getInitParameter("form-servlet");
        final HttpSession sess = request.getSession(false);
        FMEServerUser uCurrent2 = FMEServerUser.getCurrentUser(sess);
        FMEServerUser tok2 = AuthFormServlet.getTemporaryToken(sess);
        // Each flag defaults to false and keeps that value when there is no session or its
        // attribute is absent.
        Boolean ssoFailed = false;
        Boolean ssoInProgress = false;
        Boolean ssoInvalidUser = false;

        if (sess != null) {
          if (sess.getAttribute("ssoInProgress") != null) {
            ssoInProgress = (Boolean) sess.getAttribute("ssoInProgress");
          }
          if (sess.getAttribute("ssoFailed") != null) {
            ssoFailed = (Boolean) sess.getAttribute("ssoFailed");
          }
          if (sess.getAttribute("ssoInvalidUser") != null) {
            ssoInvalidUser = (Boolean) sess.getAttribute("ssoInvalidUser");
          }
        }
        // The default user fills in only when the session has no user. With a non-null default
        // user, the forward branch below is never taken.
        if (uCurrent2 == null) {
          uCurrent2 = getDefaultUser();
        }

        // First consider the simple case where neither a user nor a temporary
        // token is present and no SSO attempt is pending or failed
        if (uCurrent2 == null && tok2 == null && !ssoInProgress && !ssoFailed) {
          // If both the current user and the temporary token are undetermined
          AuthFormServlet.forward(getConfig().getServletContext(), request, response, sServletName);
        } else {
          try {
            if (tok2 != null) {
              // If there is a temporary token, then it takes priority over any
              // existing current user
              final AuthenticationResults authresult = authenticate(request, tok2);
              switch (authresult.status) {
              case OK:
                // The stored user takes the authenticated identity and the token's password.
                // setNewAuthenticatedState replaces any session that existed before this request.
                setNewAuthenticatedState(request, new FMEServerUser(authresult.identity, tok2.getCredential()));
                chain.doFilter(req, resp);
                break;
              case AuthenticationFailure:
                AuthFormServlet.retry(getConfig().getServletContext(), request, response, sServletName,
                    AuthFormServlet.StatusType.AuthenticationFailed);
                break;
              case AuthorizationFailure:
                AuthFormServlet
                    .retry(getConfig().getServletContext(), request, response, sServletName, AuthFormServlet.StatusType.AuthorizationFailed);
                break;
              }
            } else {
              final AuthStatusType authResult;
              if (ssoFailed) {
                // A failed SSO attempt decides the result without authenticating again
                if (ssoInvalidUser) {
                  authResult = AuthStatusType.AuthorizationFailure;
                } else {
                  authResult = AuthStatusType.AuthenticationFailure;
                }
              } else {
                // The session or default user is authenticated again on each request. No result is
                // kept between requests.
                authResult = authenticate(request, uCurrent2).status;
              }
              switch (authResult) {
              case OK:
                chain.doFilter(req, resp);
                break;
              case AuthenticationFailure:
                // The response is reset only after a finished, failed SSO attempt, that is, when
                // ssoFailed is true and ssoInProgress is false. Per the servlet API, reset throws
                // IllegalStateException if the response is already committed.
                if (!ssoInProgress && ssoFailed) {
                  // Reset the Response to clear any possible error that may have occurred
                  response.reset();
                }
                AuthFormServlet.retry(getConfig().getServletContext(), request, response, sServletName,
                    AuthFormServlet.StatusType.AuthenticationFailed);
                break;
              case AuthorizationFailure:
                if (!ssoInProgress && ssoFailed) {
                  // Reset the Response to clear any possible error that may have occurred
                  response.reset();
                }
                AuthFormServlet.retry(getConfig().getServletContext(), request, response, sServletName,
                    AuthFormServlet.StatusType.AuthorizationFailed);
                break;
              }
            }
          } catch (final FMEServerException e) {
            throw new ServletException(e);
          } finally {
            // Runs on every outcome, including exceptions, so a submitted token is used once.
            // Without a session there is no token, and none is created here.
            AuthFormServlet.destroyTemporaryToken(request.getSession(false));
          }
        }
        break;

      default:
        // This is reached only for SecurityMode.Token, the one mode without a case here. A null
        // mode fails with NullPointerException at the switch.
        throw new UnsupportedOperationException("Currently only HTTP BASIC authentication is supported");
      }
    } else {
      // Security is disabled, so pass through unconditionally
      chain.doFilter(req, resp);
    }
  }

  @Override
  public void init(final FilterConfig cfg) throws ServletException {
    // Stored for getConfig. Form mode reads the init parameter and the servlet context from it on
    // each request.
    config = cfg;
  }

  protected final FilterConfig getConfig() {
    return config;
  }

  /**
   * The default implementation throws UnsupportedOperationException. A subclass must override this
   * method or the FMEServerUser overload before any mode can authenticate.
   */
  protected AuthenticationResults authenticate(final HttpServletRequest request, final Credential credential)
      throws FMEServerException, ServletException {
    throw new UnsupportedOperationException();
  }

  protected AuthenticationResults authenticate(final HttpServletRequest request, final FMEServerUser token)
      throws FMEServerException, ServletException {

    // Delegates with the user's credential only, so by default the extra object plays no part in
    // authentication.
    return authenticate(request, token.getCredential());
  }

  protected abstract boolean isSecurityEnabled();

  protected abstract SecurityMode getSecurityMode();

  protected abstract FMEServerUser getDefaultUser();

  /**
   * Returns true while the login servlet's temporary token is in the session. A null session gives
   * false, because getTemporaryToken returns null for it.
   */
  protected boolean isFormAuthenticationInProgress(final HttpSession session) {
    final FMEServerUser user = AuthFormServlet.getTemporaryToken(session);
    return user != null;
  }

}
