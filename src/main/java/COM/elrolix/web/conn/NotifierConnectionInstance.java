/*
 * A connection instance whose session, opened by the superclass constructor before notman_ is
 * read, supplies the notification manager returned by getNotMan.
 */
package COM.elrolix.web.conn;

import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;

public class NotifierConnectionInstance extends AbstractConnectionInstance {
    private final IFMENotificationManager notman_;

    public NotifierConnectionInstance(long chid, NotifierConnectionConfig cfg) throws ConnectionException {
        super(chid, cfg);
        notman_ = serv_.getNotificationManager();
    }

    public IFMENotificationManager getNotMan() {
        return notman_;
    }
}
