package com.ss.union.gamecommon.util;

import java.util.LinkedList;

/**
 * The latest ids, at most capacity of them, kept as a comma-joined string.
 */
public class IdCache {
    private final int capacity;
    private final LinkedList<Long> ids = new LinkedList<Long>();

    public IdCache(int capacity) {
        this.capacity = capacity;
    }

    /**
     * Oldest first; empty when there are no ids.
     */
    public String saveIds() {
        StringBuilder sb = new StringBuilder();
        for (Long id : ids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        return sb.toString();
    }

    /**
     * Replaces the ids with those in the string; parts that are no number are skipped, and only the
     * last capacity ids are kept.
     */
    public void loadIds(String saved) {
        // Cleared first, so a null or empty string leaves no ids.
        ids.clear();
        if (StringUtils.isEmpty(saved)) {
            return;
        }
        // For example, capacity 2 and "1, x,3,4" keep 3 and 4: x is skipped and 1 is dropped.
        // Duplicates are kept as separate entries.
        for (String part : saved.split(",")) {
            try {
                ids.add(Long.parseLong(part.trim()));
            } catch (NumberFormatException e) {
                continue;
            }
            // The oldest id goes out first, so the last capacity ids stay.
            if (ids.size() > capacity) {
                ids.removeFirst();
            }
        }
    }
}
