/*
 * Unit tests of the cache's eviction and expiry. Each test builds a cache through CacheFactory
 * with an out policy and a capacity, fills it with Elements and checks which keys remain. The
 * order of put and get calls is the point of each test.
 */
package com.velvaza.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.velvaza.cache.config.CacheConfig;
import com.velvaza.cache.out.OutPolicyType;

import org.junit.Test;

public class DCacheTest {

    /**
     * The expiry sweep is delayed and spaced at 60 s, far longer than any test, so expiry shows up
     * only through explicit deleteExpireElement calls and through get.
     */
    private DCache cache(OutPolicyType type, int max) {
        CacheConfig config = new CacheConfig();
        config.setName("test");
        config.setMaxAmount(max);
        config.setOutPolicyType(type);
        config.setDeleteExpireElementDelay(60000L);
        config.setDeleteExpireElementInterval(60000L);
        return (DCache) CacheFactory.getInstance().getCacheSuite(config).getCache();
    }

    @Test
    public void lruEvictsLeastRecentlyUsed() {
        DCache c = cache(OutPolicyType.LRU, 2);
        c.put(new Element("a", 1));
        c.put(new Element("b", 2));
        // Reading a makes b the least recently used, so c's put at capacity 2 evicts b.
        c.get("a");
        c.put(new Element("c", 3));
        assertNotNull(c.get("a"));
        assertNull(c.get("b"));
        assertEquals(3, c.get("c").getObject());
    }

    @Test
    public void fifoEvictsFirstPut() {
        DCache c = cache(OutPolicyType.FIFO, 2);
        c.put(new Element("a", 1));
        c.put(new Element("b", 2));
        // Under FIFO the read changes nothing: a was put first, so it is the one evicted.
        c.get("a");
        c.put(new Element("c", 3));
        assertNull(c.get("a"));
        assertNotNull(c.get("b"));
        assertNotNull(c.get("c"));
    }

    @Test
    public void expiresAfterTimeToLive() throws InterruptedException {
        DCache c = cache(OutPolicyType.LRU, 10);
        // The third argument is the time to live in ms and the fourth the time to idle; ever has 0
        // and a null idle time and is expected to stay.
        c.put(new Element("short", 1, 300L, 0L));
        c.put(new Element("ever", 2, 0L, null));
        assertNotNull(c.get("short"));
        Thread.sleep(400);
        // After 400 ms only short is past its 300 ms life, so the sweep reports exactly one
        // removal.
        assertEquals(1, c.deleteExpireElement());
        assertNull(c.get("short"));
        assertEquals(2, c.get("ever").getObject());
    }

    @Test
    public void expiresAfterTimeToIdle() throws InterruptedException {
        DCache c = cache(OutPolicyType.LRU, 10);
        c.put(new Element("k", 1, 0L, 400L));
        // Each read comes 150 ms after the last, well within the 400 ms idle limit, so the entry
        // lives 450 ms in all; the 600 ms pause then lets it lapse.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(150);
            assertNotNull(c.get("k"));
        }
        Thread.sleep(600);
        assertNull(c.get("k"));
    }

    @Test
    public void secondPutBumpsUpdateTimes() {
        DCache c = cache(OutPolicyType.LRU, 10);
        c.put(new Element("url", 0, 60000L, 0L));
        // The first put counts as update 1; putting the same key again replaces the value and
        // raises the count to 2.
        assertEquals(1, c.get("url").getUpdateTimes());
        c.put(new Element("url", 5, 60000L, 0L));
        assertEquals(2, c.get("url").getUpdateTimes());
        assertEquals(5, c.get("url").getObject());
    }
}
