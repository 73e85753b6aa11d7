// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api;

/**
 * Marker for classes that build server request messages; the messages are named by their plain
 * names, as {@link FMEServerTCPIPChannel} lists them.
 */
public interface IFMEServerMessageConstants {
}
