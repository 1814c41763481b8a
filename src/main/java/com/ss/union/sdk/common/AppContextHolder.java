/*
 * Holds only the application context of the given one, so a shorter-lived context is not kept.
 */
package com.ss.union.sdk.common;

import android.content.Context;

public class AppContextHolder {
    private final Context context;

    public AppContextHolder(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
