/*
 * Declares what an analytics platform must take: setup with an app id, a secret or name and a
 * channel, custom events with string parameters, and the app's create, resume, pause and exit
 * moments.
 */
package com.sydedex.ads.platform.base;

import android.content.Context;

import java.util.Map;

/**
 * An analytics platform that HippoReport sends events and lifecycle calls to.
 */
public abstract class BaseAnalytics {
    public abstract void init(Context context, String appId, String appSecretOrName, String channel);

    public abstract void sendCustomEvent(Context context, String event, Map<String, String> params);

    public abstract void onAppCreate(Context context);

    public abstract void onAppResume(Context context);

    public abstract void onAppPause(Context context);

    public abstract void onAppExit(Context context);
}
