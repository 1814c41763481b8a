package com.ss.union.sdk;

import java.util.Map;

public class IdRegistry {
    private static Map<String, Integer> idMap;

    /**
     * Returns 0 while no map has been set, and for a name that is not in it.
     */
    public static int getId(String name) {
        if (idMap != null && idMap.containsKey(name))
            return idMap.get(name);
        return 0;
    }

    public static void setIdMap (Map<String, Integer> map) {
        idMap = map;
    }
}
