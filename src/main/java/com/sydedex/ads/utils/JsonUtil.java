package com.sydedex.ads.utils;

import com.sydedex.remoteanalytics.util.DataTypeConversionUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class JsonUtil {
    /**
     * A flat JSON object as string parameters, e.g. {"level":3} gives level=3; null or malformed
     * JSON gives an empty map.
     */
    public static Map<String, String> getMapFromJson(String json) {
        if (json == null) {
            return new HashMap<>();
        }
        try {
            // getString turns every value into text, so a nested object arrives as its JSON text,
            // not as a map.
            return DataTypeConversionUtil.jsonObjectToHashMap(new JSONObject(json));
        } catch (JSONException e) {
            Logger.e("JsonUtil getMapFromJson failed: " + e.getMessage());
            return new HashMap<>();
        }
    }
}
