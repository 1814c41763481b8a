/*
 * Reads one ad platform entry with opt getters, so a missing key gives an empty string or false
 * instead of throwing. The constructor is the only writer, so each object is fixed once built. A
 * null json throws.
 */
package com.sydedex.ads.bean;

import org.json.JSONObject;

/**
 * An ad platform of the config ("bytedance", "xiaomi", "kuaishou") and its app keys.
 */
public class AdPlatformInfo {
    private String platformType;
    private boolean enable;
    private String appId;
    private String secret;
    private String appName;

    public AdPlatformInfo(JSONObject json) {
        platformType = json.optString("platformType");
        enable = json.optBoolean("enable");
        appId = json.optString("appId");
        secret = json.optString("secret");
        appName = json.optString("appName");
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

    public String getSecret() {
        return secret;
    }

    public String getAppName() {
        return appName;
    }
}
