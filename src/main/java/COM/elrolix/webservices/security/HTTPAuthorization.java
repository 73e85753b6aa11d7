/*
 * Parses an HTTP Authorization header into a scheme and a credential, and writes WWW-Authenticate
 * challenges. fromRequest reads the header and passes it to the private constructor. The
 * constructor matches the leading scheme word, removes it and any following whitespace, and sends
 * the rest to parseBasic, parseToken or parseNegotiate. Any header that cannot be parsed ends in
 * IllegalArgumentException, which the two-argument isAuthorization turns into false.
 * challengeReply adds one header per requested scheme, and attaches negotiate data only when the
 * instance was itself parsed from a negotiate header.
 */
package COM.elrolix.webservices.security;

import COM.elrolix.web.util.MetaChars;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;

public class HTTPAuthorization {

    public interface IResponseHeaders {
        void addHeader(String name, String value);
    }

    public enum Scheme {
        basic, fmetoken, negotiate;
    }

    public final Scheme     scheme;
    public final Credential credentials;

    /**
     * The alternation is built from the enum names, giving "^(basic|fmetoken|negotiate)\b\s*"; the
     * \b keeps "basicx" from matching basic. A new Scheme constant joins the pattern automatically
     * but still needs a case in the constructor switch, or it reaches the default throw.
     */
    private static final Pattern kPattern_Scheme = Pattern.compile(
            "^(" + join(Scheme.values(), '|') + ")\\b\\s*", Pattern.CASE_INSENSITIVE
    );

    /**
     * The user is everything before the first colon and the password is the rest, so "a:b:c" gives
     * user "a" and password "b:c"; text with no colon does not match.
     */
    private static final Pattern kPattern_Basic = Pattern.compile("^([^:]*):(.*)$");

    /**
     * The whole remaining parameter must be exactly "token=<word characters>", so trailing spaces
     * or extra parameters make the match fail.
     */
    private static final Pattern kPattern_Token = Pattern.compile(
            "^token\\s*=\\s*([\\w\\d]+)$", Pattern.CASE_INSENSITIVE
    );

    /**
     * Used only by the static challenge, so credentials is null and challengeReply never appends
     * negotiate data.
     */
    private HTTPAuthorization() {
        scheme = null;
        credentials = null;
    }
    
    private HTTPAuthorization(String sHeaderValue, String sRemoteAddr) {
        Matcher mScheme = kPattern_Scheme.matcher(sHeaderValue);
        if (mScheme.find()) {
            // The match is case-insensitive but the enum constants are lowercase, so "Basic" is
            // lowercased to "basic" before valueOf.
            scheme = Scheme.valueOf(mScheme.group(1).toLowerCase());
            
            // The parameter text after the scheme and its whitespace; it may be empty, and each
            // parse method decides whether that is allowed.
            String sParam = sHeaderValue.substring(mScheme.end(), sHeaderValue.length());
            switch (scheme) {
                case basic:
                    credentials = parseBasic(sParam);
                    break;
                case fmetoken:
                    credentials = parseToken(sParam, sRemoteAddr);
                    break;
                case negotiate:
                    credentials = parseNegotiate(sParam, sRemoteAddr);
                    break;
                default:
                    throw new IllegalArgumentException(MessageFormat.format(
                            "Unrecognized scheme: {0}", scheme
                    ));
            }
        } else {
            throw new IllegalArgumentException(MessageFormat.format(
                    "Unrecognized scheme, invalid authorization header: {0}", sHeaderValue
            ));
        }
    }

    public static void challenge(IResponseHeaders callback, Scheme... schemes) {
        new HTTPAuthorization().challengeReply(callback, schemes);
    }
    
    public static HTTPAuthorization fromRequest(HttpServletRequest request) {
        return fromRequest(request, request.getRemoteAddr());
    }

    /**
     * A missing header throws instead of returning null; sRemoteAddr is stored only in token and
     * negotiate credentials.
     */
    public static HTTPAuthorization fromRequest(HttpServletRequest request, String sRemoteAddr) {
        String authorization = request.getHeader("Authorization");
        if (authorization != null) {
            return new HTTPAuthorization(authorization, sRemoteAddr);
        } else {
            throw new IllegalArgumentException("No authorization header specified");
        }
    }

    public static boolean isAuthorization(HttpServletRequest request) {
        return null != request.getHeader("Authorization");
    }

    /**
     * A missing header, an unknown scheme and malformed parameters all produce false rather than
     * an exception.
     */
    public static boolean isAuthorization(HttpServletRequest request, Scheme scheme) {
        try {
            return HTTPAuthorization.fromRequest(request).scheme == scheme;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
    
    public void challengeReply(IResponseHeaders callback, Scheme... schemes) {
        // Headers are added in the order the schemes are passed; basic and fmetoken share the same
        // realm text.
        for (Scheme scheme: schemes) {
            String sAuthenticate = null;
            switch (scheme) {
                case basic:
                case fmetoken:
                    sAuthenticate = scheme.name() + " realm=\"FME Server Authentication\"";
                    break;
                case negotiate: {
                    StringBuffer sb = new StringBuffer();
                    sb.append(scheme.name());
                    // The cast holds because parseNegotiate is the only path that sets credentials
                    // for a negotiate scheme, and it builds a SingleSignOnCredential.
                    if (credentials != null && this.scheme == Scheme.negotiate) {
                        sb.append(' ');
                        sb.append(((SingleSignOnCredential)credentials).takeAuthData());
                    }
                    sAuthenticate = sb.toString();
                    } break;
                default:
                    throw new IllegalArgumentException(MessageFormat.format(
                            "Unrecognized scheme: {0}", this.scheme
                    ));
            }
            callback.addHeader("WWW-Authenticate", sAuthenticate);
        }
    }

    private Credential parseNegotiate(String sParam, String sRemoteAddr) {
        SingleSignOnCredential credential = new SingleSignOnCredential(sRemoteAddr);
        // A bare "Negotiate" header with no parameter is rejected.
        if (!sParam.isEmpty()) {
            credential.setAuthData(sParam);
        } else {
            throw new IllegalArgumentException("Invalid SSO credentials, authentication parameter was not specified");
        }
        return credential;
    }

    private Credential parseToken(String sParam, String sRemoteAddr) {
        Matcher m = kPattern_Token.matcher(sParam);
        if (m.find()) {
            // The fmetoken header carries no user name, so the credential is built with a null
            // username.
            return new TokenCredential(null, m.group(1), sRemoteAddr);
        } else {
            throw new IllegalArgumentException(MessageFormat.format(
                    "Unrecognized fmetoken authentication parameter: {0}", sParam
            )); 
        }
    }

    private Credential parseBasic(String sParam) {
        // The parameter is Base64 text decoding to UTF-8 "user:pass"; for example "dTpw" decodes
        // to "u:p", giving user "u" and password "p".
        String sUserPass = new String(new Base64().decode(sParam.getBytes()), MetaChars.UTF8);
        Matcher m = kPattern_Basic.matcher(sUserPass);

        if (m.find()) {
            return new BasicCredential(m.group(1), m.group(2));
        } else {
            throw new IllegalArgumentException(MessageFormat.format(
                    "Unrecognized basic authentication parameter: {0}", sUserPass
            ));
        }
    }
    
    /**
     * Appends a delimiter after every element and then drops the last one; an empty array gives
     * "".
     */
    private static String join(Object[] objects, char cDelim) {
        StringBuffer sb = new StringBuffer();
        for (Object object: objects) {
            sb.append(object);
            sb.append(cDelim);
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
}
