// Stand-in base of the analytics platforms that have no adapter here (TTAnalytics, UmengAnalytics,
// KsAnalytics, RecloudAnalytics): each call is only logged through the Hippo Logger.
package com.sydedex.ads.platform;

import android.content.Context;

import com.sydedex.ads.platform.base.BaseAnalytics;
import com.sydedex.ads.utils.Logger;

import java.util.Map;

public abstract class LoggingAnalytics extends BaseAnalytics {
    private final String name;

    LoggingAnalytics(String name) {
        this.name = name;
    }

    @Override
    public void init(Context context, String appId, String appName, String channel) {
        Logger.i(name + " init: appId=" + appId + ", appName=" + appName + ", channel=" + channel);
    }

    @Override
    public void sendCustomEvent(Context context, String event, Map<String, String> params) {
        Logger.i(name + " event: " + event + " " + params);
    }

    @Override
    public void onAppCreate(Context context) {
        Logger.i(name + " onAppCreate");
    }

    @Override
    public void onAppResume(Context context) {
        Logger.i(name + " onAppResume");
    }

    @Override
    public void onAppPause(Context context) {
        Logger.i(name + " onAppPause");
    }

    @Override
    public void onAppExit(Context context) {
        Logger.i(name + " onAppExit");
    }
}
