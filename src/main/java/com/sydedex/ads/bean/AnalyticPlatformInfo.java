/*
 * Reads one analytics entry with opt getters, so absent keys become an empty string or false and
 * never throw. The values are set only in the constructor and have no setters. channel and
 * appSecret are carried as given, with no check here.
 */
package com.sydedex.ads.bean;

import org.json.JSONObject;

/**
 * An analytics platform of the config ("tttracker", "umeng", "hippoanalytics", "kuaishou",
 * "recloud") and its app keys.
 */
public class AnalyticPlatformInfo {
    private String platformType;
    private boolean enable;
    private String appId;
    private String appName;
    private String appSecret;
    private String channel;

    public AnalyticPlatformInfo(JSONObject json) {
        platformType = json.optString("platformType");
        enable = json.optBoolean("enable");
        appId = json.optString("appId");
        appName = json.optString("appName");
        appSecret = json.optString("appSecret");
        channel = json.optString("channel");
    }

    public String getPlatformType() {
        return platformType;
    }

    public boolean isEnable() {
        return enable;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getChannel() {
        return channel;
    }
}
