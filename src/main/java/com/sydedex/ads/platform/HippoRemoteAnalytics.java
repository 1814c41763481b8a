/*
 * Forwards custom analytics events to HippoConfigAnalytics, but only after init has completed;
 * events sent earlier are dropped with an error log. The lifecycle hooks are empty.
 */
package com.sydedex.ads.platform;

import android.content.Context;

import com.sydedex.ads.platform.base.BaseAnalytics;
import com.sydedex.ads.utils.Logger;
import com.sydedex.remoteanalytics.analytics.HippoConfigAnalytics;

import java.util.Map;

public class HippoRemoteAnalytics extends BaseAnalytics {
    HippoConfigAnalytics hippoConfigAnalytics = HippoConfigAnalytics.getInstance();
    /**
     * Static, so one completed init enables sending from every instance. It is set only after
     * HippoConfigAnalytics.init returns and is never reset.
     */
    private static boolean initSuccess = false;

    @Override
    public void init(Context context, String appId, String appSecret, String channel) {
        HippoConfigAnalytics.init(context, appId, appSecret, channel);
        initSuccess = true;
        Logger.i("HippoRemoteAnalytics init success: appId=" + appId + ", channel=" + channel);
    }

    @Override
    public void sendCustomEvent(Context context, String event, Map<String, String> params) {
        if (initSuccess) {
            // Null or empty params use the single-argument sendEvent, so an empty map is never
            // passed on.
            if (params == null || params.size() < 1) {
                Logger.d("HippoRemoteAnalytics sendCustomEvent no param event：" + event);
                HippoConfigAnalytics.sendEvent(event);
            } else {
                Logger.d("HippoRemoteAnalytics sendCustomEvent event：" + event);
                HippoConfigAnalytics.sendEvent(event, params);
            }
        } else {
            Logger.e("HippoRemoteAnalytics send event failed. error: initSuccess false.");
        }
    }

    @Override
    public void onAppCreate(Context context) {

    }

    @Override
    public void onAppResume(Context context) {

    }

    @Override
    public void onAppPause(Context context) {

    }

    @Override
    public void onAppExit(Context context) {

    }
}
