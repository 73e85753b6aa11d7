// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api.schedule;

import java.util.Date;

/**
 * When a scheduled task runs; a null start or end leaves that side open.
 */
public interface IFMETrigger {
	Date getStartTime();

	Date getEndTime();
}
