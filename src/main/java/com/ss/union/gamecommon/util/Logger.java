package com.ss.union.gamecommon.util;

import android.util.Log;

/**
 * SDK log over android.util.Log. Debug output is on when the tag "SsUnion" is loggable at DEBUG
 * (adb shell setprop log.tag.SsUnion DEBUG).
 */
public class Logger {
    private static final String DEBUG_TAG = "SsUnion";

    public static boolean debug() {
        return Log.isLoggable(DEBUG_TAG, Log.DEBUG);
    }

    public static void v(String tag, String msg) {
        if (debug()) {
            // String.valueOf prints a null message as "null".
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (debug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    /**
     * Warnings and errors are always logged, whatever the debug setting.
     */
    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
