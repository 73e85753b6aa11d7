// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api;

import java.util.LinkedHashMap;
import java.util.Map;

class StandInRepository implements IFMERepository {
	private final String name_;
	final Map<String, StandInWorkspace> workspaces_ = new LinkedHashMap<String, StandInWorkspace>();

	StandInRepository(String name) {
		name_ = name;
	}

	public IFMEWorkspace getWorkspace(String name) throws FMEServerException {
		IFMEWorkspace workspace = workspaces_.get(name);
		if (workspace == null) {
			throw new FMEServerException("No workspace " + name + " in repository " + name_);
		}
		return workspace;
	}
}
