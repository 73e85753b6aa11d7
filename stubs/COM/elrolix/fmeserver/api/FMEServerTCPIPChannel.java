// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * A channel that sends named request messages to the server. The answer to a request is an XML
 * document named after the request, with each parameter as a PARAM element and, for the requests
 * the server's data can answer, one RESULT element per result:
 * <ul>
 * <li>SERVER_SESSION_INIT (userID and userPassword, or userToken): the account name;
 * SERVER_SESSION_GET_PROP (sessionPropName): "true" for SESSION_PROP_ISALIVE</li>
 * <li>REP_GET_REPOSITORIES, REP_GET_SERVICES: the names; REP_REPOSITORYEXISTS (repositoryName),
 * REP_SERVICEEXISTS (serviceName), REP_ITEMEXISTS (repositoryName, itemName): true or false;
 * REP_GET_WORKSPACESVIEW (repositoryName): the workspace names; REP_GET_WORKSPACEVIEW
 * (repositoryName, workspaceName): the published parameter names</li>
 * <li>SEC_USERTOKEN_EXISTS, SEC_USERTOKEN_EXPIRED: true or false; SEC_GET_USERTOKEN: the token;
 * SEC_ADD_USERTOKEN, SEC_UPDATE_USERTOKEN (with userTokenObject), SEC_REMOVE_USERTOKEN: the token
 * store changes (all take userAccountName)</li>
 * </ul>
 * Other requests are acknowledged with their parameters only. A request fails, leaving its reason in
 * {@link #getLastRawError()}, when the channel is not connected or the data cannot answer it.
 */
public class FMEServerTCPIPChannel extends StandInConnection {
	private String lastRawError_;

	public FMEServerTCPIPChannel(FMEServerResourceHelper resourceHelper) {
		super("Channel");
	}

	/**
	 * Connects and authenticates, as {@link IFMEServerSession#init} does.
	 */
	public synchronized void init(IFMEServerConnectionInfo connectionInfo, Map<String, String> directives) throws FMEServerException {
		connect(connectionInfo);
	}

	public IFMEServerRequestMessage createRequestMessage(String name) {
		return new StandInRequestMessage(name);
	}

	/**
	 * @return the reason the last request failed, or null when none has
	 */
	public String getLastRawError() {
		return lastRawError_;
	}

	public synchronized IFMEServerResponseMessage genericRequest(IFMEServerRequestMessage message) throws FMEServerException {
		StandInRequestMessage request = (StandInRequestMessage) message;
		try {
			StringBuilder sb = new StringBuilder("<").append(request.name_).append('>');
			for (Map.Entry<String, String> param : request.parameters_.entrySet()) {
				sb.append("<PARAM name=\"").append(escape(param.getKey())).append("\">").append(escape(param.getValue())).append("</PARAM>");
			}
			for (Object result : answer(connected(), request)) {
				sb.append("<RESULT>").append(escape(String.valueOf(result))).append("</RESULT>");
			}
			final String sResponse = sb.append("</").append(request.name_).append('>').toString();
			return () -> sResponse;
		} catch (FMEServerException e) {
			lastRawError_ = request.name_ + ": " + e.getMessage();
			throw e;
		}
	}

	private Collection<?> answer(StandInServer server, StandInRequestMessage request) throws FMEServerException {
		Map<String, String> p = request.parameters_;
		String sUser = p.get("userAccountName");
		switch (request.name_) {
		case "SERVER_SESSION_INIT":
			StandInConnectionInfo info = (StandInConnectionInfo) connectionInfo_;
			return Collections.singleton(server.authenticate(new StandInConnectionInfo(info.host_, info.port_, p.get("userID"),
					p.get("userPassword"), p.get("userToken"), info.directives_)));
		case "SERVER_SESSION_GET_PROP":
			if (!"SESSION_PROP_ISALIVE".equals(p.get("sessionPropName"))) {
				throw new FMEServerException("Unknown session property " + p.get("sessionPropName"));
			}
			return Collections.singleton(true);
		case "REP_GET_REPOSITORIES":
			return server.repositories_.keySet();
		case "REP_GET_SERVICES":
			return server.services_.keySet();
		case "REP_REPOSITORYEXISTS":
			return Collections.singleton(server.repositories_.containsKey(p.get("repositoryName")));
		case "REP_SERVICEEXISTS":
			return Collections.singleton(server.services_.containsKey(p.get("serviceName")));
		case "REP_ITEMEXISTS":
			return Collections.singleton(repository(server, p).workspaces_.containsKey(p.get("itemName")));
		case "REP_GET_WORKSPACESVIEW":
			return repository(server, p).workspaces_.keySet();
		case "REP_GET_WORKSPACEVIEW":
			Collection<String> names = new ArrayList<String>();
			for (IFMEParameter param : repository(server, p).getWorkspace(p.get("workspaceName")).getParameters()) {
				names.add(param.getName());
			}
			return names;
		case "SEC_USERTOKEN_EXISTS":
			return Collections.singleton(server.token(sUser, false) != null);
		case "SEC_USERTOKEN_EXPIRED":
			return Collections.singleton(server.token(sUser, true).hasExpired());
		case "SEC_GET_USERTOKEN":
			return Collections.singleton(server.token(sUser, true).getToken());
		case "SEC_ADD_USERTOKEN":
		case "SEC_UPDATE_USERTOKEN":
			server.putToken(sUser, request.token_, request.name_.equals("SEC_UPDATE_USERTOKEN"));
			return Collections.emptySet();
		case "SEC_REMOVE_USERTOKEN":
			server.removeToken(sUser);
			return Collections.emptySet();
		default:
			return Collections.emptySet();
		}
	}

	private static StandInRepository repository(StandInServer server, Map<String, String> p) throws FMEServerException {
		StandInRepository repository = server.repositories_.get(p.get("repositoryName"));
		if (repository == null) {
			throw new FMEServerException("No repository " + p.get("repositoryName"));
		}
		return repository;
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
