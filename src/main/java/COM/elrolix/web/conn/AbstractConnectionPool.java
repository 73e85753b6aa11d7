package COM.elrolix.web.conn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

/**
 * Keeps connections per HTTP session and per servlet context, one manager per servlet context. Connections are
 * opened by the config's {@link IConnectionConfig#createConnection(long)}; a background thread tests connections
 * left idle longer than the test timeout and drops those that fail.
 * 
 */
public abstract class AbstractConnectionPool<Inst extends IConnectionInstance, Cfg extends IConnectionConfig<Inst>> {
    private final Cfg basecfg_;

    private final long testTimeout_;

    private final long threadTimeout_;

    /**
     * Pools by HTTP session ID or by servlet context; the last connection of a pool is the one used last.
     */
    private final Map<Object, List<Entry>> pools_ = new HashMap<Object, List<Entry>>();

    /**
     * The pool taken out by freeze, until migrate hands it to a session.
     */
    private List<Entry> frozen_;

    private long nextChannelID_ = 1;

    private class Entry {
        final Inst inst;

        long lastUsed = System.currentTimeMillis();

        Entry(Inst i) {
            inst = i;
        }
    }

    protected AbstractConnectionPool(Cfg basecfg, long nTestTimeout, long nThreadTimeout) {
        basecfg_ = basecfg;
        testTimeout_ = nTestTimeout;
        threadTimeout_ = nThreadTimeout;
    }

    private static String attributeName(Class<?> cls, String key) {
        return key == null ? cls.getName() : cls.getName() + '@' + key;
    }

    /**
     * Store the given manager in the servlet context and start its test thread, unless one is stored there already.
     * 
     * @return the manager stored in the servlet context.
     */
    protected static <T extends AbstractConnectionPool<?, ?>> T createSingleton(ServletContext sc, Class<T> cls,
            String key, T pool) {
        synchronized (AbstractConnectionPool.class) {
            T existing = getSingleton(sc, cls, key);
            if (existing != null) {
                return existing;
            }
            sc.setAttribute(attributeName(cls, key), pool);
            ((AbstractConnectionPool<?, ?>) pool).startTester();
            return pool;
        }
    }

    /**
     * @return the manager stored in the servlet context, or null.
     */
    protected static <T extends AbstractConnectionPool<?, ?>> T getSingleton(ServletContext sc, Class<T> cls, String key) {
        return cls.cast(sc.getAttribute(attributeName(cls, key)));
    }

    private void startTester() {
        final Thread tester = new Thread(getClass().getSimpleName() + " connection tester") {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(threadTimeout_);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (!isFrozen()) {
                        testIdleConnections();
                    }
                }
            }
        };
        tester.setDaemon(true);
        tester.start();
    }

    private void testIdleConnections() {
        List<Entry> idle = new ArrayList<Entry>();
        synchronized (this) {
            long now = System.currentTimeMillis();
            for (List<Entry> pool : pools_.values()) {
                for (Entry e : pool) {
                    if (now - e.lastUsed > testTimeout_) {
                        idle.add(e);
                    }
                }
            }
        }
        for (Entry e : idle) {
            boolean bAlive;
            try {
                bAlive = e.inst.ping();
            } catch (ConnectionException ex) {
                bAlive = false;
            }
            synchronized (this) {
                if (bAlive) {
                    e.lastUsed = System.currentTimeMillis();
                } else {
                    for (List<Entry> pool : pools_.values()) {
                        pool.remove(e);
                    }
                    disconnect(e);
                }
            }
        }
    }

    private void disconnect(Entry e) {
        try {
            e.inst.disconnect();
        } catch (ConnectionException ex) {
            // dropped either way
        }
    }

    public Cfg getBaseConfig() {
        return basecfg_;
    }

    /**
     * Return the connection of the servlet context opened with the base config, opening it if need be.
     */
    public Inst acquireConnection(ServletContext sc) throws ConnectionException {
        return acquire(sc, basecfg_);
    }

    /**
     * Return the connection of the session opened with the given config, opening it if need be. It replaces any
     * equivalent connection of the session.
     */
    public Inst acquireConnection(HttpSession sess, Cfg cfg) throws ConnectionException {
        return acquire(sess.getId(), cfg);
    }

    private synchronized Inst acquire(Object key, Cfg cfg) throws ConnectionException {
        List<Entry> pool = pools_.get(key);
        if (pool == null) {
            pool = new ArrayList<Entry>();
            pools_.put(key, pool);
        }
        for (Entry e : pool) {
            if (cfg.equals(e.inst.getConfig())) {
                return use(pool, e);
            }
        }
        Entry entry = new Entry(cfg.createConnection(nextChannelID_++));
        for (Iterator<Entry> it = pool.iterator(); it.hasNext();) {
            Entry e = it.next();
            if (entry.inst.equivalent(e.inst)) {
                it.remove();
                disconnect(e);
            }
        }
        return use(pool, entry);
    }

    private Inst use(List<Entry> pool, Entry e) {
        pool.remove(e);
        pool.add(e);
        e.lastUsed = System.currentTimeMillis();
        return e.inst;
    }

    /**
     * @return the connection the session used last, or null if it has none.
     */
    public synchronized Inst getExistingConnection(HttpSession sess) {
        List<Entry> pool = pools_.get(sess.getId());
        if (pool == null || pool.isEmpty()) {
            return null;
        }
        return use(pool, pool.get(pool.size() - 1));
    }

    /**
     * Disconnect and forget the connections of the session.
     */
    public void destroySessionPool(HttpSession sess) {
        destroy(sess.getId());
    }

    /**
     * Disconnect and forget the connections of the servlet context.
     */
    public void destroySessionPool(ServletContext sc) {
        destroy(sc);
    }

    private synchronized void destroy(Object key) {
        List<Entry> pool = pools_.remove(key);
        if (pool != null) {
            for (Entry e : pool) {
                disconnect(e);
            }
        }
    }

    /**
     * Take the session's pool out of the session, so that destroying the session leaves it connected, until
     * {@link #migrate(HttpSession)} hands it to another session.
     */
    public synchronized void freeze(HttpSession sess) {
        List<Entry> pool = pools_.remove(sess.getId());
        frozen_ = pool == null ? new ArrayList<Entry>() : pool;
    }

    public synchronized boolean isFrozen() {
        return frozen_ != null;
    }

    /**
     * Hand the frozen pool to the given session and release the freeze. Does nothing if no pool is frozen.
     */
    public synchronized void migrate(HttpSession sess) {
        if (frozen_ != null) {
            destroy(sess.getId());
            pools_.put(sess.getId(), frozen_);
            frozen_ = null;
        }
    }
}
