// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api.schedule;

import COM.elrolix.fmeserver.api.IFMETransformationRequest;

import java.util.Date;

/**
 * Builds the parts of a schedule from what it is given.
 */
public interface IFMEScheduleManager {
	IFMETransformationTaskConfig createTransformationTaskConfig(String category, String name, String description,
			IFMETransformationRequest request);

	IFMECronTrigger createCronTrigger(Date start, Date end, String expression);

	/**
	 * A trigger that runs once, at the start time.
	 */
	IFMEDateIntervalTrigger createDateIntervalTrigger(Date start);

	IFMEDateIntervalTrigger createDateIntervalTrigger(Date start, Date end, IFMEDateIntervalTrigger.IntervalUnit unit,
			int repeatInterval);
}
