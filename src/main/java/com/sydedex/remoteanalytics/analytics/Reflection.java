package com.sydedex.remoteanalytics.analytics;

import com.sydedex.remoteanalytics.util.Logger;

/**
 * Reads the presets straight from the remote config SDK, for when its "analyticsAction" broadcast
 * came before HippoConfigAnalytics listened. Each answer is null when that SDK is not in the app
 * or holds no value.
 */
public class Reflection {
    private static final String REMOTE_CONFIG_CLASS = "com.sydedex.remoteconfig.HippoRemoteConfig";

    // JSON object text of the constants
    public static Object reflectConstants() {
        return invoke("getConstants");
    }

    public static String reflectVariates() {
        Object variates = invoke("getVariates");
        // The text form, for callers that parse it themselves.
        return variates == null ? null : variates.toString();
    }

    public static String reflectFilters() {
        Object filters = invoke("getFilters");
        return filters == null ? null : filters.toString();
    }

    private static Object invoke(String getter) {
        try {
            // Static, no-argument getters. A missing class or method, or anything the getter
            // throws, gives null instead of an error.
            return Class.forName(REMOTE_CONFIG_CLASS).getMethod(getter).invoke(null);
        } catch (Exception e) {
            // Logged only at debug level, since the remote config SDK may be absent from the app.
            Logger.d("Reflection " + getter + " not available: " + e);
            return null;
        }
    }
}
