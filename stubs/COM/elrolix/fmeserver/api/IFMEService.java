// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api;

public interface IFMEService {
	String getName();

	IFMEPropertyAccessor getPropertyAccessor();
}
