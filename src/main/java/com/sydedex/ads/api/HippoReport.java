package com.sydedex.ads.api;

import android.content.Context;

import com.sydedex.ads.platform.base.BaseAnalytics;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fans each event and lifecycle call out to every analytics platform that init has set up. The
 * list is read from retry timer threads while init adds to it on the UI thread.
 */
public class HippoReport {
    /**
     * Copy-on-write, so each loop walks the list as it stood when the loop began. A platform added
     * meanwhile is not seen by that loop and does not break it.
     */
    public static List<BaseAnalytics> sAnalytics = new CopyOnWriteArrayList<>();

    public static void sendCustomEvent(Context context, String eventId, Map<String, String> params) {
        for (BaseAnalytics analytics : sAnalytics) {
            analytics.sendCustomEvent(context, eventId, params);
        }
    }

    public static void sendCustomEvent(Context context, String eventId) {
        // Passes null params, so every platform's sendCustomEvent has to accept a null map.
        sendCustomEvent(context, eventId, null);
    }

    public static void onAppResume(Context context) {
        for (BaseAnalytics analytics : sAnalytics) {
            analytics.onAppResume(context);
        }
    }

    public static void onAppPause(Context context) {
        for (BaseAnalytics analytics : sAnalytics) {
            analytics.onAppPause(context);
        }
    }
}
