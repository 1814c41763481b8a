/*
 * Null-tolerant string helpers for checking emptiness and printing maps for debugging.
 */
package com.ss.union.gamecommon.util;

import java.util.Map;

public class StringUtils {
    public static boolean isEmpty(String s) {
        // A string of only whitespace does not count as empty here.
        return s == null || s.length() == 0;
    }

    /**
     * "k1=v1, k2=v2" for a debug print; null gives "null".
     */
    public static String mapToString(Map<String, String> map) {
        if (map == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            // Entries follow the map's iteration order, and a null key or value prints as null.
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
