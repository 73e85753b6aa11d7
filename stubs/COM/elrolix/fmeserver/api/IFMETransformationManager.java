// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api;

/**
 * Runs transformations; the project only hands it on, so the stand-in offers no member.
 */
public interface IFMETransformationManager {
}
