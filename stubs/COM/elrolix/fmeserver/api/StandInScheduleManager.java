// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api;

import COM.elrolix.fmeserver.api.schedule.IFMECronTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMEDateIntervalTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMEScheduleManager;
import COM.elrolix.fmeserver.api.schedule.IFMETransformationTaskConfig;

import java.util.Date;

/**
 * Builds triggers and task configs holding exactly what they are given.
 */
class StandInScheduleManager implements IFMEScheduleManager {

	@Override
	public IFMETransformationTaskConfig createTransformationTaskConfig(final String category, final String name,
			final String description, final IFMETransformationRequest request) {
		return new IFMETransformationTaskConfig() {
			public String getCategory() {
				return category;
			}

			public String getName() {
				return name;
			}

			public String getDescription() {
				return description;
			}

			public IFMETransformationRequest getTransformationRequest() {
				return request;
			}
		};
	}

	@Override
	public IFMECronTrigger createCronTrigger(final Date start, final Date end, final String expression) {
		return new IFMECronTrigger() {
			public Date getStartTime() {
				return start;
			}

			public Date getEndTime() {
				return end;
			}

			public String getExpression() {
				return expression;
			}
		};
	}

	@Override
	public IFMEDateIntervalTrigger createDateIntervalTrigger(Date start) {
		return createDateIntervalTrigger(start, null, null, 0);
	}

	@Override
	public IFMEDateIntervalTrigger createDateIntervalTrigger(final Date start, final Date end,
			final IFMEDateIntervalTrigger.IntervalUnit unit, final int repeatInterval) {
		return new IFMEDateIntervalTrigger() {
			public Date getStartTime() {
				return start;
			}

			public Date getEndTime() {
				return end;
			}

			public IntervalUnit getIntervalUnit() {
				return unit;
			}

			public int getRepeatInterval() {
				return repeatInterval;
			}
		};
	}
}
