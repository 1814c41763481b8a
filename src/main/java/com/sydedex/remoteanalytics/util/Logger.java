package com.sydedex.remoteanalytics.util;

import android.util.Log;

/**
 * Log of the remote analytics SDK; d and i are written only after HippoConfigAnalytics.openDebugLog().
 */
public class Logger {
    private static final String TAG = "hippo_analytics";
    /**
     * Separate from the ads Logger's flag: turning one on leaves the other off.
     */
    public static boolean isDebug = false;

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    /**
     * Errors are written whatever isDebug is.
     */
    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
