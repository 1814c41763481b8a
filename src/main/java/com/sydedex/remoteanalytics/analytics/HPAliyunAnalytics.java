/*
 * Adapts the Analytics interface to the MAN SDK. init gets the service, turns on debug logging if
 * requested, sets the channel and then initializes the SDK. sendEvent builds a custom hit from the
 * event name and properties and sends it through the default tracker. manService doubles as the
 * ready flag, so sendEvent only logs an error until init has run.
 */
package com.sydedex.remoteanalytics.analytics;

import android.app.Application;
import android.content.Context;

import com.alibaba.sdk.android.man.MANHitBuilders;
import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.sydedex.remoteanalytics.util.Logger;

import java.util.Map;

public class HPAliyunAnalytics implements Analytics {

    /**
     * volatile so that the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private volatile static HPAliyunAnalytics hpAliyunAnalytics;
    /**
     * Static and null until init runs; sendEvent checks it to decide whether the SDK is ready.
     */
    private static MANService manService;


    /**
     * The second null check inside the synchronized block stops two racing threads from each
     * creating an instance.
     */
    public static HPAliyunAnalytics getInstance() {
        if (hpAliyunAnalytics == null) {
            synchronized (HPAliyunAnalytics.class) {
                if (hpAliyunAnalytics == null)
                    hpAliyunAnalytics = new HPAliyunAnalytics();
            }
        }
        return hpAliyunAnalytics;
    }

    @Override
    public void init(Application application, Context context, String appKey, String appSecret, String channel) {
        manService = MANServiceProvider.getService();
        //打开调试日志
        if (Logger.isDebug) {
            // Logger.isDebug is read only here, so it must be set (for example through
            // openDebugLog) before init to take effect.
            manService.getMANAnalytics().turnOnDebug();
        }
        //设置渠道号
        if (channel != null) {
            manService.getMANAnalytics().setChannel(channel);
        }else {
            // A null channel becomes "default", so the SDK is always given a channel.
            manService.getMANAnalytics().setChannel("default");
        }
        manService.getMANAnalytics().init(application, context, appKey, appSecret);
    }

    @Override
    public void sendEvent(String eventName, Map<String, String> params) {
        if (manService != null) {
            MANHitBuilders.MANCustomHitBuilder hitBuilder = new MANHitBuilders.MANCustomHitBuilder(eventName);
            // A null or empty map sends the hit with no properties set.
            if (params != null && params.size() > 0)
                hitBuilder.setProperties(params);
            MANServiceProvider.getService().getMANAnalytics().getDefaultTracker().send(hitBuilder.build());
            Logger.d("HippoConfigAnalyticsSdk sendEvent succeeded." + " " + " params：" + params);
        }else {
            Logger.e("HippoConfigAnalyticsSdk sendEvent failed."
                    + "Please initialize the HippoConfigAnalyticsSdk first.");
        }

    }
}
