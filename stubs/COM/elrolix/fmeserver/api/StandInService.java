// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api;

class StandInService implements IFMEService {
	private final String name_;
	final StandInPropertyAccessor properties_ = new StandInPropertyAccessor();

	StandInService(String name) {
		name_ = name;
	}

	public String getName() {
		return name_;
	}

	public IFMEPropertyAccessor getPropertyAccessor() {
		return properties_;
	}
}
