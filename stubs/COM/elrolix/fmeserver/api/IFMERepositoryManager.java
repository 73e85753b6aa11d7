// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api;

public interface IFMERepositoryManager {
	/**
	 * @return the repository, or null when the server has none of that name
	 * @throws FMEServerException the session is not connected
	 */
	IFMERepository getRepository(String name) throws FMEServerException;

	/**
	 * @return the service, or null when the server has none of that name
	 * @throws FMEServerException the session is not connected
	 */
	IFMEService getService(String name) throws FMEServerException;
}
