/*
 * Saves edits with apply, which writes asynchronously and reports no result.
 */
package com.ss.union.gamecommon.util;

import android.content.SharedPreferences;

public class SharedPrefsEditorCompat {
    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
