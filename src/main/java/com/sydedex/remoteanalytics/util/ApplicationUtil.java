package com.sydedex.remoteanalytics.util;

import android.app.Application;

public class ApplicationUtil {
    /**
     * The running app's Application, from the framework's current activity thread; null if it
     * can't be had.
     */
    public static Application application() {
        try {
            // Reaches a hidden framework method by reflection. Any lookup or call failure lands in
            // the catch.
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            Logger.e("ApplicationUtil application failed: " + e);
            // Callers must handle null.
            return null;
        }
    }
}
