// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api;

import COM.elrolix.fmeserver.api.FMEServerException.FMEServerExceptionType;
import COM.elrolix.fmeserver.api.management.security.FMEUserToken;
import COM.elrolix.fmeserver.api.management.security.IFMEUserToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The in-process server: its accounts, repositories and services come from the data file named by
 * the system property {@value #kDataFileProperty} (format in README.md, "Server stand-in"), read once per file;
 * the user tokens live as long as the JVM.
 */
class StandInServer {
	static final String kDataFileProperty = "fmeserver.standin";

	private static final Map<String, StandInServer> servers_ = new HashMap<String, StandInServer>();

	private String host_;
	private int port_;
	private final Map<String, String> passwords_ = new HashMap<String, String>();
	final Map<String, StandInRepository> repositories_ = new LinkedHashMap<String, StandInRepository>();
	final Map<String, StandInService> services_ = new LinkedHashMap<String, StandInService>();
	private final Map<String, FMEUserToken> tokens_ = new HashMap<String, FMEUserToken>();

	/**
	 * @return the server answering at host and port
	 * @throws FMEServerException CONNECTION when none does
	 */
	static synchronized StandInServer at(String host, int port) throws FMEServerException {
		String sPath = System.getProperty(kDataFileProperty);
		if (sPath == null) {
			throw new FMEServerException(FMEServerExceptionType.CONNECTION, "No server: system property " + kDataFileProperty + " is not set");
		}
		File file = new File(sPath).getAbsoluteFile();
		StandInServer server = servers_.get(file.getPath());
		if (server == null) {
			server = new StandInServer(file);
			servers_.put(file.getPath(), server);
		}
		if (host == null || !host.equalsIgnoreCase(server.host_) || port != server.port_) {
			throw new FMEServerException(FMEServerExceptionType.CONNECTION, "Connection refused: " + host + ":" + port);
		}
		return server;
	}

	private StandInServer(File file) throws FMEServerException {
		int nLine = 0;
		try (BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			for (String sLine; (sLine = in.readLine()) != null;) {
				nLine++;
				if (sLine.trim().isEmpty() || sLine.startsWith("#")) {
					continue;
				}
				String[] f = sLine.split("\\|", -1);
				switch (f[0]) {
				case "server":
					host_ = f[1];
					port_ = Integer.parseInt(f[2]);
					break;
				case "user":
					passwords_.put(f[1], f[2]);
					break;
				case "repository":
					repositories_.put(f[1], new StandInRepository(f[1]));
					break;
				case "workspace":
					repositories_.get(f[1]).workspaces_.put(f[2], new StandInWorkspace(Arrays.asList(f).subList(3, f.length)));
					break;
				case "service":
					services_.put(f[1], new StandInService(f[1]));
					break;
				case "wsprop":
					repositories_.get(f[1]).workspaces_.get(f[2]).properties_.add(f[3], property(f, 4));
					break;
				case "svcprop":
					services_.get(f[1]).properties_.add(f[2], property(f, 3));
					break;
				default:
					throw new IllegalArgumentException("unknown record " + f[0]);
				}
			}
			if (host_ == null) {
				throw new IllegalArgumentException("no server record");
			}
		} catch (IOException | RuntimeException e) {
			throw new FMEServerException(FMEServerExceptionType.CONNECTION, "Bad stand-in data " + file + " at line " + nLine + ": " + e);
		}
	}

	/**
	 * Fields from i on: name, value, then attributes as key=value.
	 */
	private static IFMEProperty property(String[] f, int i) {
		Map<String, String> attributes = new HashMap<String, String>();
		for (int j = i + 2; j < f.length; j++) {
			int n = f[j].indexOf('=');
			attributes.put(f[j].substring(0, n), f[j].substring(n + 1));
		}
		return new StandInProperty(f[i], f[i + 1], attributes);
	}

	/**
	 * @return the account the connection info authenticates as
	 * @throws FMEServerException AUTHENTICATION when it is refused
	 */
	synchronized String authenticate(StandInConnectionInfo info) throws FMEServerException {
		if (info.token_ != null) {
			String sAddress = info.directives_.get("CLIENT_ADDRESS");
			for (Map.Entry<String, FMEUserToken> entry : tokens_.entrySet()) {
				FMEUserToken token = entry.getValue();
				if (token.getToken().equals(info.token_) && !token.hasExpired()
						&& (sAddress == null || sAddress.equals(token.getClientAddress()))) {
					return entry.getKey();
				}
			}
			throw new FMEServerException(FMEServerExceptionType.AUTHENTICATION, "Token refused");
		}
		String sPassword = passwords_.get(info.user_);
		if (sPassword == null || !sPassword.equals(info.password_)) {
			throw new FMEServerException(FMEServerExceptionType.AUTHENTICATION, "Wrong user name or password");
		}
		return info.user_;
	}

	/**
	 * @return the account's token, or null when it has none and none is required
	 */
	synchronized FMEUserToken token(String user, boolean required) throws FMEServerException {
		if (!passwords_.containsKey(user)) {
			throw new FMEServerException("No account " + user);
		}
		FMEUserToken token = tokens_.get(user);
		if (token == null && required) {
			throw new FMEServerException("No user token for " + user);
		}
		return token;
	}

	/**
	 * Stores a token: a new one when replace is false, in place of the present one when true.
	 */
	synchronized void putToken(String user, IFMEUserToken token, boolean replace) throws FMEServerException {
		if ((token(user, false) != null) != replace) {
			throw new FMEServerException((replace ? "No user token for " : "A user token exists already for ") + user);
		}
		tokens_.put(user, (FMEUserToken) token);
	}

	synchronized void removeToken(String user) throws FMEServerException {
		token(user, true);
		tokens_.remove(user);
	}
}
