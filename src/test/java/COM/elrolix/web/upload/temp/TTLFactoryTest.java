/*
 * Checks the TTL temporary storage, where a TTLConfiguration with a lower and an upper lifetime
 * bound creates a TTLFactory that hands out one TemporaryStorageManager per context and user.
 * Managers hand out namespaces, and namespaces create resources with expiry times. The tests drive
 * the background poller thread by its name, check that lifetimes are clamped, and race eight
 * threads on one user. Each test calls TTLConfiguration.teardown in finally, and afterwards no
 * poller may remain alive.
 */
package COM.elrolix.web.upload.temp;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class TTLFactoryTest {

    /**
     * Scans every thread the JVM reports for a live one named TTLStoreFactory-Poller, and returns
     * null when none is running.
     */
    static Thread poller() {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("TTLStoreFactory-Poller") && t.isAlive()) return t;
        return null;
    }

    @Test
    public void expiredResourcesAreDisposedOfByThePoller() throws Exception {
        TTLConfiguration config = new TTLConfiguration(1, 50);
        TTLFactory factory = config.createFactory();
        try {
            TemporaryStorageManager<Long> storeman = factory.acquireInstance("ctx", "u1");
            assertSame(storeman, factory.acquireInstance("ctx", "u1"));
            assertSame(storeman, factory.getInstance("ctx", "u1"));
            assertNotSame(storeman, factory.acquireInstance("ctx", "u2"));
            // Unlike acquireInstance, getInstance does not create a manager, so an unknown user
            // must throw IllegalArgumentException.
            try { factory.getInstance("ctx", "u3"); fail(); } catch (IllegalArgumentException e) { }

            StorageNamespace<Long> namespace = storeman.acquireNamespace("jobs");
            UniqueResource<Long> shortLived = namespace.createResource("a.txt", 3600000L);
            UniqueResource<Long> forever = namespace.createResource("a.txt", -1L);
            assertTrue(shortLived.getFile().createNewFile());
            assertTrue(forever.getFile().createNewFile());
            // The upper bound of 50 ms cuts the one-hour lifetime to 50 ms, so after 60 ms the
            // first resource has expired; the test expects the one created with -1 to outlive the
            // pass.
            Thread.sleep(60);
            poller().interrupt(); // cuts the poller's sleep short for another pass
            // Waits at most 100 rounds of 20 ms, about two seconds, and leaves early once the file
            // is deleted.
            for (int c = 0; c < 100 && shortLived.getFile().exists(); c++) Thread.sleep(20);
            assertFalse(shortLived.getFile().exists());
            assertTrue(forever.getFile().exists());
            assertEquals(1, namespace.resources().size());
        } finally {
            TTLConfiguration.teardown(factory);
        }
        assertNull(poller());
        // After teardown getInstance still returns the manager for u1, but its directory is gone.
        assertFalse(factory.getInstance("ctx", "u1").directory().exists());
    }

    @Test
    public void timeToLiveIsClampedToTheConfiguredBounds() throws Exception {
        TTLFactory factory = new TTLConfiguration(1000, 60000).createFactory();
        try {
            StorageNamespace<Long> namespace = factory.acquireInstance("ctx", "u1").acquireNamespace("n");
            long now = new Date().getTime();
            // Clamping traced: 500 and -5 rise to 1000, 30000 stays, and 90000 falls to 60000; now
            // is read before creation, so the 200 ms margin on each side absorbs the delay.
            for (long ttl : new long[] { 500, -5, 30000, 90000 }) {
                TTLUniqueResource r = (TTLUniqueResource) namespace.createResource("r", ttl);
                long expected = now + Math.max(1000, Math.min(60000, ttl));
                assertFalse(r.isExpired(new Date(expected - 200)));
                assertTrue(r.isExpired(new Date(expected + 200)));
            }
            // A null lifetime yields a resource that is not a TTLUniqueResource.
            assertFalse(namespace.createResource("r", null) instanceof TTLUniqueResource);
        } finally {
            TTLConfiguration.teardown(factory);
        }
    }

    @Test
    public void concurrentRequestsShareOneManager() throws Exception {
        final TTLFactory factory = new TTLConfiguration(1000, 60000).createFactory();
        ExecutorService pool = Executors.newFixedThreadPool(8);
        try {
            // Each round uses a fresh user, so all eight calls race to create its manager. The
            // eight-party barrier releases them together, which needs all eight pool threads, and
            // the results must be the single instance getInstance returns.
            for (int n = 0; n < 10000; n++) {
                final String sUser = "u" + n;
                final CyclicBarrier start = new CyclicBarrier(8);
                List<Callable<Object>> calls = Collections.nCopies(8,
                        (Callable<Object>) () -> { start.await(); return factory.acquireInstance("ctx", sUser); });
                Set<Object> managers = new HashSet<Object>();
                for (Future<Object> f : pool.invokeAll(calls)) managers.add(f.get());
                assertEquals(Collections.singleton(factory.getInstance("ctx", sUser)), managers);
            }
        } finally {
            pool.shutdown();
            TTLConfiguration.teardown(factory);
        }
    }
}
