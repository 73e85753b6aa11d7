// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api;

import java.util.Map;

/**
 * A request to run a workspace, made by {@link IFMEServerSession#createTransformationRequest}.
 */
public interface IFMETransformationRequest {
	void setPublishedParameters(Map<String, String> parameters);

	void setTMDirectives(Map<String, Object> directives);

	void setFMEDirectives(Map<String, String> directives);

	String getSubsection();

	String getRepository();

	String getWorkspace();

	Map<String, String> getPublishedParameters();

	Map<String, Object> getTMDirectives();

	Map<String, String> getFMEDirectives();
}
