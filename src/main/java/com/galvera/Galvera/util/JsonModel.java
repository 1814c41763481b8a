package com.galvera.Galvera.util;

import org.json.JSONObject;

/**
 * A model kept as the JSON it was made from. Subclasses call parseJson(jsonObject) from their own
 * constructor, after their field initialisers have run.
 */
public class JsonModel {
    protected JSONObject jsonObject;

    public JsonModel(JSONObject json) {
        jsonObject = json;
    }

    /**
     * Subclasses call super first so that the getters read the new object.
     */
    protected void parseJson(JSONObject json) {
        jsonObject = json;
    }

    /**
     * Null when the key is absent or JSON null.
     */
    public String getString(String key) {
        // isNull also catches JSON null, which optString would return as text.
        if (jsonObject == null || jsonObject.isNull(key)) {
            return null;
        }
        return jsonObject.optString(key, null);
    }

    public boolean getBoolean(String key) {
        // False when there is no object, when the key is absent, or when the value is not a
        // boolean.
        return jsonObject != null && jsonObject.optBoolean(key, false);
    }

    public int getInt(String key, int defaultValue) {
        return jsonObject == null ? defaultValue : jsonObject.optInt(key, defaultValue);
    }

    public JSONObject toJson() {
        return jsonObject;
    }
}
