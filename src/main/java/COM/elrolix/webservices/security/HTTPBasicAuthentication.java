/*
 * An older Basic-only reader of the Authorization header that keeps the decoded user name and
 * password. validate splits the header on whitespace, requires the first token to be "Basic" in
 * any case, decodes the second token from Base64 as UTF-8 and splits it at the first colon.
 * getUsername and getPassword return "" until validate succeeds, so validate must be called first.
 * challenge sends a 401 carrying a Basic challenge.
 */
package COM.elrolix.webservices.security;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;

@Deprecated
public class HTTPBasicAuthentication {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Pattern PTN_BASIC = Pattern.compile("^([^:]*):(.*)$");
    private final HttpServletRequest request_;
    private String userName_ = "";
    private String password_ = "";
    private final Base64 decoder_ = new Base64();

    public HTTPBasicAuthentication(HttpServletRequest request) {
        this.request_ = request;
    }

    public boolean validate() {
        boolean valid = false;
        String authHeader = request_.getHeader("Authorization");
        if (authHeader != null) {
            // The default delimiters are whitespace, and any tokens after the credentials are
            // ignored.
            StringTokenizer st = new StringTokenizer(authHeader);
            if (st.hasMoreTokens()) {
                String scheme = st.nextToken();

                // We only handle HTTP Basic authentication
                if (scheme.equalsIgnoreCase("Basic") && st.hasMoreTokens()) {
                    String credentials = st.nextToken();
                    String userPass = new String(decoder_.decode(credentials.getBytes()), UTF8);
                    Matcher m = PTN_BASIC.matcher(userPass);

                    // Decoded text without a colon leaves the fields unchanged and validate
                    // returns false.
                    if (m.find()) {
                        userName_ = m.group(1);
                        password_ = m.group(2);
                        valid = true;
                    }
                }
            }
        }

        return valid;
    }

    public static void challenge(HttpServletResponse resp) throws IOException {
        // The header is set before sendError because sendError commits the response.
        resp.setHeader("WWW-Authenticate", "Basic realm=\"FME Server Authentication\"");
        resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Unauthorized");
    }

    public String getUsername() {
        return userName_;
    }

    public String getPassword() {
        return password_;
    }
}
