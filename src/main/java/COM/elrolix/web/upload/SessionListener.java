/*
 * When a session is destroyed, cleans up the storage of every StoreManager bound in it. The
 * managers are found by the attribute-name prefix that StoreManager.acquire uses, the class name
 * followed by '@'.
 */
package COM.elrolix.web.upload;

import java.io.IOException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * cleans up on session destroying.
 */
public class SessionListener implements HttpSessionListener {
    
    public SessionListener() {
    }

    public void sessionCreated(HttpSessionEvent ev) {
    }

    public void sessionDestroyed(HttpSessionEvent ev) {
        // Keeps the FINE log line to one per session, however many managers match.
        boolean bLogged = false;
        Enumeration<?> en = ev.getSession().getAttributeNames();
        while (en.hasMoreElements()) {
            String sAttrName = (String) en.nextElement();
            String sLeading = StoreManager.class.getName() + '@';
            if (sAttrName.startsWith(sLeading)) {
                if (!bLogged) {
                    Logger.getLogger(SessionListener.class.getName())
                            .fine("Unbinding storage managers for session " + ev.getSession().getId());
                    bLogged = true;
                }
                try {
                    // The name after the prefix goes back to acquire as the store location with a
                    // null code page; an existing manager keeps its own code page and has its
                    // directory recreated if missing before cleanup deletes it.
                    StoreManager.acquire(sAttrName.substring(sLeading.length()), null, ev.getSession()).cleanup();
                } catch (IOException e) {
                    Logger.getLogger(SessionListener.class.getName())
                            .log(Level.WARNING, null, e);
                }
            }
        }
    }

}
