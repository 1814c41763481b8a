package com.sydedex.ads.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonUtil {
    /**
     * A flat JSON object as string parameters, e.g. {"level":3} gives level=3; null or malformed
     * JSON gives an empty map.
     */
    public static Map<String, String> getMapFromJson(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            Logger.e("JsonUtil getMapFromJson failed: " + e.getMessage());
            map.clear();
        }
        return map;
    }
}
