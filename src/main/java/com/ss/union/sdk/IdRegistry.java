package com.ss.union.sdk;

import java.util.Map;

public class IdRegistry {
    private static Map<String, Integer> idMap;

    /**
     * Returns 0 while no map has been set.
     */
    public static int getId(String name) {
        if (idMap != null)
            return idMap.get(name);
        return 0;
    }

    public static void setIdMap (Map<String, Integer> map) {
        idMap = map;
    }
}
