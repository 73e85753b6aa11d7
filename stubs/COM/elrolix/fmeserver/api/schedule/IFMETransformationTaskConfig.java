// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api.schedule;

import COM.elrolix.fmeserver.api.IFMETransformationRequest;

/**
 * What a scheduled task runs, and under which category and name.
 */
public interface IFMETransformationTaskConfig {
	String getCategory();

	String getName();

	String getDescription();

	IFMETransformationRequest getTransformationRequest();
}
