// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api;

/**
 * Shared by the channels of a pool; the stand-in keeps nothing in it.
 */
public class FMEServerResourceHelper {
}
