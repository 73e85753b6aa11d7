// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api;

/**
 * Where and as whom a session or channel connects; made by
 * {@link IFMEServerSession#createServerConnectionInfo}.
 */
public interface IFMEServerConnectionInfo {
	String getHost();

	int getPort();
}
