/*
 * Holds a session's single sign-on state under a session attribute named after this class; new
 * instances start Unauthenticated. getFrom returns the stored instance, creating and storing one
 * on first use, and migrate stores this instance on another session.
 */
package COM.elrolix.webservices.security;

import java.io.Serializable;

import javax.servlet.http.HttpSession;

public class SingleSignOnProperties implements Serializable {
    private static final long serialVersionUID = 2273276367006093410L;

    public enum State {
        Unauthenticated, Authenticated, Disabled
    }

    private State state_;

    public SingleSignOnProperties() {
        state_ = State.Unauthenticated;
    }

    public void setState(State state) {
        state_ = state;
    }

    public State state() {
        return state_;
    }

    public static SingleSignOnProperties getFrom(HttpSession session) {
        if (session != null) {
            // The check and creation run while locked on the session object, so callers locking
            // the same object cannot each install their own instance.
            synchronized (session) {
                Object o = session.getAttribute(SingleSignOnProperties.class.getName());
                if (o == null) {
                    SingleSignOnProperties properties = new SingleSignOnProperties();
                    session.setAttribute(SingleSignOnProperties.class.getName(), properties);
                    return properties;
                } else {
                    return (SingleSignOnProperties) o;
                }
            }
        }
        // A null session yields null and no state is created.
        return null;
    }

    public void migrate(HttpSession session) {
        // Stores this same instance under the same key, replacing any value the target session
        // already held.
        session.setAttribute(SingleSignOnProperties.class.getName(), this);
    }
}
