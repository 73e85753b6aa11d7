/*
 * Runs as a servlet filter that authenticates each request before passing it down the filter
 * chain, with subclasses supplying the security switch, the mode and the default identity, plus
 * the check itself. doFilter asks isSecurityEnabled first, then getSecurityMode, builds an
 * FMEServerUser from a "token" parameter or HTTP Basic credentials, and falls back to
 * getDefaultCredentials when none is supplied. The chain continues only after authenticate returns
 * without throwing. Authentication and authorization failures become a 401 in token mode or a
 * Basic challenge, and other failures are wrapped in a ServletException.
 */
package COM.elrolix.webservices.utility;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.security.Credential;
import COM.elrolix.webservices.security.FMEServerUser;
import COM.elrolix.webservices.security.HTTPBasicAuthentication;
import COM.elrolix.webservices.security.TokenCredential;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * doFilter and destroy are final, so subclasses change behaviour only through the four abstract
 * methods and init.
 */
public abstract class ServiceAuthFilter implements Filter {
    /**
     * Only two modes exist, and security being off is told by isSecurityEnabled rather than by
     * this enum.
     */
    protected enum SecurityMode {
        HTTP_BASIC, TOKEN
    }


    /**
     * FilterConfig object that was passed to the filter upon startup. Will be null if the filter
     * was not properly initialized.
     */
    protected FilterConfig config;


    // A filter must have a no-arg constructor
    public ServiceAuthFilter() {
        // Do nothing
    }


    /**
     * Authenticates the user for the actual service request.
     *
     * @param serviceRequest
     *              - the incoming request
     * @param credential
     *              - the user's credential
     * @throws FMEServerException
     */
    protected abstract void authenticate(
            HttpServletRequest serviceRequest,
            Credential credential) throws FMEServerException;


    @Override
    public final void doFilter(
            final ServletRequest req,
            final ServletResponse resp,
            final FilterChain chain) throws IOException, ServletException
    {
        // The casts throw ClassCastException if the container passes a non-HTTP request or
        // response.
        final HttpServletRequest request = (HttpServletRequest) req;
        final HttpServletResponse response = (HttpServletResponse) resp;

        // With security off, the request goes down the chain without authentication.
        if (!this.isSecurityEnabled())
        {
            chain.doFilter(req, resp);
            return;
        }

        // If getSecurityMode returns null, switching on it throws NullPointerException.
        switch (this.getSecurityMode(request))
        {
            case TOKEN:
                final String sToken = request.getParameter("token");

                FMEServerUser tok;
                if (sToken != null)
                {
                    // Only the token is passed; the other two credential arguments are null.
                    tok = new FMEServerUser(new TokenCredential(null, sToken, null));
                }
                else
                {
                    // With no token parameter, the subclass's default identity is used instead of
                    // rejecting the request.
                    tok = this.getDefaultCredentials();
                }

                try
                {
                    this.authenticate(request, tok.getCredential());
                    chain.doFilter(request, response);
                }
                catch (final FMEServerException e)
                {
                    // Both AUTHENTICATION and AUTHORIZATION answer 401 with no challenge header.
                    // Any other exception type is rethrown as a ServletException for the
                    // container.
                    switch (e.getExceptionType())
                    {
                        case AUTHENTICATION:
                        case AUTHORIZATION:
                            response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                            break;
                        default:
                            throw new ServletException(e);
                    }
                }
                break;

            case HTTP_BASIC:
                final HTTPBasicAuthentication auth = new HTTPBasicAuthentication(request);

                FMEServerUser tok1;
                // If the Authorization header is absent or fails validation, the request proceeds
                // under the default identity, so rejection happens only when authenticate throws.
                if (!auth.validate())
                {
                    tok1 = this.getDefaultCredentials();
                }
                else
                {
                    tok1 = new FMEServerUser(auth);
                }
                try
                {
                    this.authenticate(request, tok1.getCredential());

                    chain.doFilter(req, resp);
                }
                catch (final FMEServerException e)
                {
                    switch (e.getExceptionType())
                    {
                        case AUTHENTICATION:
                        case AUTHORIZATION:
                            // In Basic mode a failure sends a challenge so the client can retry
                            // with credentials, unlike token mode's plain 401.
                            HTTPBasicAuthentication.challenge(response);
                            break;
                        default:
                            throw new ServletException(e);
                    }
                }
                break;

            // With both enum constants handled, this branch is reached only if SecurityMode gains
            // a new constant.
            default:
                throw new UnsupportedOperationException(
                        "Currently only HTTP BASIC authentication is supported");
        }
    }


    protected abstract SecurityMode getSecurityMode(HttpServletRequest request);


    protected abstract boolean isSecurityEnabled();


    /**
     * The returned user must not be null, since getCredential is called on it directly.
     */
    protected abstract FMEServerUser getDefaultCredentials();


    @Override
    public final void destroy() {
        // Nothing to do.
    }


    /**
     * The config is stored and nothing else is checked; config stays null until the container
     * calls init.
     */
    @Override
    public void init(final FilterConfig cfg) throws ServletException {
        this.config = cfg;
    }
}
