// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api;

/**
 * The account a session is connected as.
 */
public interface IFMEIdentity {
	String getID();
}
