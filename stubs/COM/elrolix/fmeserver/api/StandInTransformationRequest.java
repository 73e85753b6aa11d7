// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds what a transformation request is given.
 */
class StandInTransformationRequest implements IFMETransformationRequest {
	private final String subsection_;
	private final String repository_;
	private final String workspace_;
	private Map<String, String> publishedParameters_ = new HashMap<String, String>();
	private Map<String, Object> tmDirectives_ = new HashMap<String, Object>();
	private Map<String, String> fmeDirectives_ = new HashMap<String, String>();

	StandInTransformationRequest(String subsection, String repository, String workspace) {
		subsection_ = subsection;
		repository_ = repository;
		workspace_ = workspace;
	}

	public void setPublishedParameters(Map<String, String> parameters) {
		publishedParameters_ = parameters;
	}

	public void setTMDirectives(Map<String, Object> directives) {
		tmDirectives_ = directives;
	}

	public void setFMEDirectives(Map<String, String> directives) {
		fmeDirectives_ = directives;
	}

	public String getSubsection() {
		return subsection_;
	}

	public String getRepository() {
		return repository_;
	}

	public String getWorkspace() {
		return workspace_;
	}

	public Map<String, String> getPublishedParameters() {
		return publishedParameters_;
	}

	public Map<String, Object> getTMDirectives() {
		return tmDirectives_;
	}

	public Map<String, String> getFMEDirectives() {
		return fmeDirectives_;
	}
}
