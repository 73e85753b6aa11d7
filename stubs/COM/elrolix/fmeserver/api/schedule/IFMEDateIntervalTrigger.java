// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api.schedule;

/**
 * Runs at the start time and then every repeat interval; a trigger that runs once has no unit and
 * a repeat interval of 0.
 */
public interface IFMEDateIntervalTrigger extends IFMETrigger {
	public static enum IntervalUnit {
		SECOND, MINUTE, HOUR, DAY, WEEK, MONTH, YEAR
	}

	IntervalUnit getIntervalUnit();

	int getRepeatInterval();
}
