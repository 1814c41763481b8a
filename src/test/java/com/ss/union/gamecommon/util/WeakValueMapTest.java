/*
 * Checks that WeakValueMap holds its values weakly: an entry disappears once its value is
 * garbage-collected, while a value the test still references survives, and a replaced value leaves
 * the newest one in place. Both tests call System.gc() with short sleeps, so they rely on the JVM
 * actually collecting the unreferenced objects.
 */
package com.ss.union.gamecommon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WeakValueMapTest {

    @Test
    public void collectedValueGoesAwayLiveOneStays() throws Exception {
        WeakValueMap<String, Object> map = new WeakValueMap<>();
        Object live = new Object();
        map.put("live", live);
        map.put("gone", new Object());
        // Up to 50 rounds of gc plus a 20 ms sleep, ending early once the "gone" entry has been
        // cleared.
        for (int i = 0; i < 50 && map.size() > 1; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertEquals(1, map.size());
        assertSame(live, map.get("live"));
        assertNull(map.get("gone"));
    }

    @Test
    public void replacingAValueKeepsTheNewEntryWhenTheOldIsCollected() throws Exception {
        WeakValueMap<String, Object> map = new WeakValueMap<>();
        map.put("k", new Object());
        Object fresh = new Object();
        map.put("k", fresh);
        for (int i = 0; i < 10; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertSame(fresh, map.get("k"));
        // Neither a null key nor a null value adds an entry, so the size stays at 1.
        map.put(null, fresh);
        map.put("n", null);
        assertEquals(1, map.size());
        map.remove("k");
        assertTrue(map.isEmpty());
    }
}
