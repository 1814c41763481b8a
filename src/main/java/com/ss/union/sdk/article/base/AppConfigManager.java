package com.ss.union.sdk.article.base;

import android.content.Context;

/**
 * Applies an announced config update: fetches the SDK settings again when they are due.
 */
public class AppConfigManager {
    private static AppConfigManager instance;
    private final Context context;

    private AppConfigManager(Context context) {
        // The application context is kept, so a given Activity is not held.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that all callers share one instance. The context of the first call is the
     * one kept.
     */
    public static synchronized AppConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfigManager(context);
        }
        return instance;
    }

    public void update() {
        SdkAppData.getInstance().fetchIfDue(context);
    }
}
