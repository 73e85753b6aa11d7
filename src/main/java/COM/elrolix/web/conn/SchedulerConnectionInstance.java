/*
 * A connection instance that takes the schedule manager from the session the superclass
 * constructor has already initialized.
 */
package COM.elrolix.web.conn;

import COM.elrolix.fmeserver.api.schedule.IFMEScheduleManager;

public class SchedulerConnectionInstance extends AbstractConnectionInstance {
    private final IFMEScheduleManager schman_;

    public SchedulerConnectionInstance(long chid, SchedulerConnectionConfig cfg) throws ConnectionException {
        super(chid, cfg);
        schman_ = serv_.getScheduleManager();
    }

    public IFMEScheduleManager getSchedMan() {
        return schman_;
    }
}
