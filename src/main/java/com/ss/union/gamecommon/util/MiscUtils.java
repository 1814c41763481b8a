package com.ss.union.gamecommon.util;

public class MiscUtils {
    /**
     * Equal when both are null or a.equals(b).
     */
    public static boolean nullEquals(Object a, Object b) {
        // Depends on a's equals, which must return false for a null b.
        return a == null ? b == null : a.equals(b);
    }
}
