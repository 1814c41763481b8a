package com.sydedex.remoteanalytics.analytics;

import android.app.Application;
import android.content.Context;

import java.util.Map;

/**
 * The log service HippoConfigAnalytics sends its events to.
 */
public interface Analytics {
    /**
     * Called before sendEvent.
     */
    void init(Application application, Context context, String appKey, String appSecret, String channel);

    /**
     * Parameters are strings only, as jsonObjectToHashMap produces them.
     */
    void sendEvent(String eventName, Map<String, String> params);
}
