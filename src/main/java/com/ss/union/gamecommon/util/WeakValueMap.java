/*
 * Maps keys to values held only through weak references, so an entry does not keep its value
 * alive. Each WeakValue records its key and is registered with the one shared reference queue.
 * Once the collector clears a value, its reference can arrive on that queue, and poll removes the
 * matching key from the map. Every public method drains the queue, so size and isEmpty count only
 * entries whose cleared references have not yet been queued.
 */
package com.ss.union.gamecommon.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class WeakValueMap<K, V> {
    private final HashMap<K, WeakValue<K, V>> mMap;
    private final ReferenceQueue<V> mRefrenceQueue;

    static final class WeakValue<K, V> extends WeakReference<V> {
        /**
         * Kept so that a queued reference, whose value is already gone, can still find its map
         * entry.
         */
        final K mKey;

        public WeakValue(K key, V value, ReferenceQueue<V> referenceQueue) {
            super(value, referenceQueue);
            this.mKey = key;
        }
    }

    public WeakValueMap() {
        this.mMap = new HashMap();
        this.mRefrenceQueue = new ReferenceQueue();
    }

    // Drops entries whose values have been garbage collected.
    private void poll() {
        while (true) {
            WeakValue weakValue = (WeakValue) this.mRefrenceQueue.poll();
            if (weakValue == null) {
                return;
            }
            if (!this.mMap.isEmpty()) {
                this.mMap.remove(weakValue.mKey);
            }
        }
    }

    public void clear() {
        this.mMap.clear();
        // Draining after the clear discards references already queued for the removed entries.
        poll();
    }

    public V get(K key) {
        poll();
        if (key == null) {
            return null;
        }
        WeakValue<K, V> weakValue = this.mMap.get(key);
        // Can still return null for a present key when the value was collected but its reference
        // has not reached the queue yet.
        return weakValue != null ? weakValue.get() : null;
    }

    public boolean isEmpty() {
        poll();
        return this.mMap.isEmpty();
    }

    public void put(K key, V value) {
        // Null keys and null values are ignored silently, so get never has to tell a stored null
        // from an absent one.
        if (key == null || value == null) {
            return;
        }
        this.mMap.remove(key);
        poll();
        this.mMap.put(key, new WeakValue(key, value, this.mRefrenceQueue));
    }

    public void remove(K key) {
        poll();
        if (key != null) {
            this.mMap.remove(key);
        }
    }

    public int size() {
        poll();
        return this.mMap.size();
    }
}
