// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * A pool of connected objects. A checked-out object is the caller's until it is checked in; an
 * object left checked in longer than the expiry time is expired by the clean-up thread, which runs
 * every expiry time (at least every second) from construction until {@link #stopCleanUpThread()}.
 */
public abstract class FMEServerObjectPool<T> {
	private final long expireMillis_;
	private final Map<T, Long> idle_ = new IdentityHashMap<T, Long>();
	private final Thread cleanUpThread_;

	/**
	 * @param expireTime seconds an object may stay checked in before it is expired
	 */
	public FMEServerObjectPool(long expireTime) {
		expireMillis_ = expireTime * 1000;
		cleanUpThread_ = new Thread(getClass().getSimpleName() + " clean-up") {
			@Override
			public void run() {
				try {
					while (!isInterrupted()) {
						sleep(Math.max(expireMillis_, 1000));
						cleanUp();
					}
				} catch (InterruptedException e) {
					// stopped
				}
			}
		};
		cleanUpThread_.setDaemon(true);
		cleanUpThread_.start();
	}

	protected abstract T create(IFMEServerConnectionInfo connectionInfo, Map<String, String> directives) throws FMEServerException;

	/**
	 * @return whether a checked-in object may serve a caller with this connection info
	 */
	protected abstract boolean suitable(T o, IFMEServerConnectionInfo connectionInfo, Map<String, String> directives);

	/**
	 * @return whether a suitable object still works; one that does not is expired
	 */
	protected abstract boolean validate(T o, IFMEServerConnectionInfo connectionInfo, Map<String, String> directives);

	protected abstract void expire(T o);

	/**
	 * @return a suitable, valid checked-in object, or else a newly created one
	 */
	public T checkOut(IFMEServerConnectionInfo connectionInfo, Map<String, String> directives) throws FMEServerException {
		synchronized (this) {
			for (T o : new ArrayList<T>(idle_.keySet())) {
				if (suitable(o, connectionInfo, directives)) {
					idle_.remove(o);
					if (validate(o, connectionInfo, directives)) {
						return o;
					}
					expire(o);
				}
			}
		}
		return create(connectionInfo, directives);
	}

	public synchronized void checkIn(T o) {
		idle_.put(o, System.currentTimeMillis());
	}

	/**
	 * Expires the objects checked in longer than the expiry time.
	 */
	protected synchronized void cleanUp() {
		long now = System.currentTimeMillis();
		for (T o : new ArrayList<T>(idle_.keySet())) {
			if (now - idle_.get(o) >= expireMillis_) {
				idle_.remove(o);
				expire(o);
			}
		}
	}

	public void stopCleanUpThread() {
		cleanUpThread_.interrupt();
	}
}
