package com.sydedex.ads.utils;

import android.util.Log;

/**
 * Log of the Hippo SDK under the tag "hippo_sdk"; v, d and i are written only after
 * HippoAdSdk.openDebugLog().
 */
public class Logger {
    private static final String TAG = "hippo_sdk";
    public static boolean isDebug = false;

    public static void v(String msg) {
        if (isDebug) {
            Log.v(TAG, msg);
        }
    }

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
     * Warnings and errors ignore isDebug, so failures still show in release logs.
     */
    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
