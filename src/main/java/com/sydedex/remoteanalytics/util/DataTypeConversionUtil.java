/*
 * Turns text into Java collections: a JSON object's top-level entries into a string map, and a
 * list's text into its string items.
 */
package com.sydedex.remoteanalytics.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataTypeConversionUtil {
    public static Map<String, String> jsonObjectToHashMap(JSONObject jsonObject) throws JSONException {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Android's org.json getString coerces a non-string value to its text, so {"level":3}
            // stores "3".
            map.put(key, jsonObject.getString(key));
        }
        return map;
    }

    /**
     * A list's text, either a Java list's "[a, b]" or a JSON array ["a","b"], as its items.
     */
    public static List<String> stringToArrayList(String text) {
        List<String> list = new ArrayList<>();
        // text must not be null, since trim is called on it directly.
        String items = text.trim();
        if (items.startsWith("[") && items.endsWith("]")) {
            items = items.substring(1, items.length() - 1);
        }
        for (String item : items.split(",")) {
            item = item.trim();
            // The length check keeps a lone quote character from being cut, which would throw;
            // "\"a\"" becomes a.
            if (item.length() > 1 && item.startsWith("\"") && item.endsWith("\"")) {
                item = item.substring(1, item.length() - 1);
            }
            // Empty items are dropped, so "[]" or "" gives an empty list.
            if (!item.isEmpty()) {
                list.add(item);
            }
        }
        return list;
    }
}
