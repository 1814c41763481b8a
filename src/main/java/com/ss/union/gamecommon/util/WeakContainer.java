package com.ss.union.gamecommon.util;

import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * A set of weakly held items; an item that nothing else references drops out.
 */
public class WeakContainer<T> implements Iterable<T> {
    /**
     * Items are told apart by equals and hashCode, as WeakHashMap keys are.
     */
    private final WeakHashMap<T, Boolean> items = new WeakHashMap<T, Boolean>();

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void clear() {
        items.clear();
    }

    @Override
    public Iterator<T> iterator() {
        // Items can vanish between calls as they are collected, so isEmpty and iteration may
        // disagree.
        return items.keySet().iterator();
    }
}
