// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api;

/**
 * Entry point of the client library.
 */
public class FMEServer {
	private FMEServer() {
	}

	/**
	 * @return a new session, to be connected with {@link IFMEServerSession#init}
	 */
	public static IFMEServerSession createServerSession() {
		return new StandInSession();
	}
}
