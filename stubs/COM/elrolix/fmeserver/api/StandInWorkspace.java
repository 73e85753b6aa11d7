// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api;

import java.util.ArrayList;
import java.util.List;

class StandInWorkspace implements IFMEWorkspace {
	private final List<IFMEParameter> parameters_ = new ArrayList<IFMEParameter>();
	final StandInPropertyAccessor properties_ = new StandInPropertyAccessor();

	StandInWorkspace(List<String> parameterNames) {
		for (final String name : parameterNames) {
			parameters_.add(() -> name);
		}
	}

	public List<IFMEParameter> getParameters() {
		return new ArrayList<IFMEParameter>(parameters_);
	}

	public IFMEPropertyAccessor getPropertyAccessor() {
		return properties_;
	}
}
