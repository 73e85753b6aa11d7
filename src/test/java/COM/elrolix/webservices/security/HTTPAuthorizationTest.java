package COM.elrolix.webservices.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

public class HTTPAuthorizationTest {

	/** A request from 127.0.0.1 with the given Authorization header, or none for null. */
	static HttpServletRequest request(final String sAuthorization) {
		return (HttpServletRequest) Proxy.newProxyInstance(HTTPAuthorizationTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> method.getName().equals("getHeader") ? sAuthorization : "127.0.0.1");
	}

	static String b64(String s) {
		// Encodes UTF-8 bytes, so the non-ASCII user name survives Basic decoding.
		return Base64.encodeBase64String(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void parsesBasicTokenAndNegotiateHeaders() {
		// Only the first colon splits user from password: jürgen:pa:ss gives the user jürgen and
		// the password pa:ss.
		HTTPAuthorization basic = HTTPAuthorization.fromRequest(request("Basic " + b64("jürgen:pa:ss")));
		assertEquals(HTTPAuthorization.Scheme.basic, basic.scheme);
		assertEquals(new BasicCredential("jürgen", "pa:ss"), basic.credentials);

		// Scheme names match in any case (FMETOKEN here, fmetoken below), and spaces around = are
		// accepted; the credential gets a null user and the request's address.
		HTTPAuthorization token = HTTPAuthorization.fromRequest(request("FMETOKEN token = 0a1b2c"));
		assertEquals(HTTPAuthorization.Scheme.fmetoken, token.scheme);
		assertEquals(new TokenCredential(null, "0a1b2c", "127.0.0.1"), token.credentials);

		HTTPAuthorization negotiate = HTTPAuthorization.fromRequest(request("Negotiate YIIGhgYJKoZIhvcSAQICAQBuggZ1"));
		// The negotiate data is kept exactly as sent, still in its encoded form.
		assertEquals("YIIGhgYJKoZIhvcSAQICAQBuggZ1", ((SingleSignOnCredential) negotiate.credentials).takeAuthData());

		assertTrue(HTTPAuthorization.isAuthorization(request("fmetoken token=ab"), HTTPAuthorization.Scheme.fmetoken));
		assertFalse(HTTPAuthorization.isAuthorization(request("fmetoken token=ab"), HTTPAuthorization.Scheme.basic));
		// An unknown scheme simply fails to match here instead of throwing.
		assertFalse(HTTPAuthorization.isAuthorization(request("Digest x"), HTTPAuthorization.Scheme.basic));
	}

	@Test
	public void refusesUnknownSchemesMalformedParametersAndNoHeader() {
		// Each header must throw: no header, an unknown scheme, a scheme name with extra letters,
		// a Basic pair with no colon, a token with a space, a parameter other than token, and
		// Negotiate with no data.
		for (String sHeader : Arrays.asList(null, "Digest username=x", "Basicx " + b64("a:b"), "Basic " + b64("nocolon"),
				"fmetoken token=a b", "fmetoken key=ab", "Negotiate")) {
			try {
				HTTPAuthorization.fromRequest(request(sHeader));
				fail(sHeader);
			} catch (IllegalArgumentException e) {
				// refused
			}
		}
	}

	@Test
	public void writesAChallengePerSchemeAndTheNegotiateReply() {
		final List<String> headers = new ArrayList<String>();
		HTTPAuthorization.IResponseHeaders callback = (name, value) -> headers.add(name + ": " + value);
		// One WWW-Authenticate header per scheme, in the order of Scheme.values(); negotiate
		// carries no realm.
		HTTPAuthorization.challenge(callback, HTTPAuthorization.Scheme.values());
		assertEquals(Arrays.asList("WWW-Authenticate: basic realm=\"FME Server Authentication\"",
				"WWW-Authenticate: fmetoken realm=\"FME Server Authentication\"", "WWW-Authenticate: negotiate"), headers);

		headers.clear();
		HTTPAuthorization negotiate = HTTPAuthorization.fromRequest(request("Negotiate YIIB"));
		((SingleSignOnCredential) negotiate.credentials).setAuthData("oRQwEqADCgEA");
		negotiate.challengeReply(callback, HTTPAuthorization.Scheme.negotiate);
		assertEquals(Arrays.asList("WWW-Authenticate: negotiate oRQwEqADCgEA"), headers);
	}

	@Test
	public void basicAuthenticationValidatesOnlyAWellFormedBasicHeader() throws Exception {
		// Lowercase basic is accepted, and again only the first colon splits: the password is a:b.
		HTTPBasicAuthentication auth = new HTTPBasicAuthentication(request("basic " + b64("admin:a:b")));
		assertTrue(auth.validate());
		assertEquals("admin", auth.getUsername());
		assertEquals("a:b", auth.getPassword());
		// validate answers false instead of throwing for no header, a bare scheme, another scheme,
		// or a pair without a colon.
		for (String sHeader : Arrays.asList(null, "Basic", "Bearer " + b64("admin:x"), "Basic " + b64("nocolon"))) {
			assertFalse(sHeader, new HTTPBasicAuthentication(request(sHeader)).validate());
		}

		final List<Object> calls = new ArrayList<Object>();
		// Records each response call as its method name plus arguments, so the test can check that
		// setHeader comes before sendError.
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> {
					calls.add(method.getName() + Arrays.asList(args));
					return null;
				});
		HTTPBasicAuthentication.challenge(response);
		assertEquals(Arrays.asList("setHeader[WWW-Authenticate, Basic realm=\"FME Server Authentication\"]", "sendError[401, Unauthorized]"), calls);
	}
}
