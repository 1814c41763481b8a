/*
 * Reads one game entry with opt getters, so missing keys give an empty string or false. Unlike the
 * other entries, it reads the key "platformtype" in lower case. A config that writes
 * "platformType" therefore leaves this field empty.
 */
package com.sydedex.ads.bean;

import org.json.JSONObject;

/**
 * A game platform of the config ("ssgame") with its app, share and ad app ids.
 */
public class GameInfo {
    private String platformtype;
    private boolean enable;
    private String appId;
    private String shareAppId;
    private String adAppId;

    public GameInfo(JSONObject json) {
        platformtype = json.optString("platformtype");
        enable = json.optBoolean("enable");
        appId = json.optString("appId");
        shareAppId = json.optString("shareAppId");
        adAppId = json.optString("adAppId");
    }

    public String getPlatformtype() {
        return platformtype;
    }

    public boolean isEnable() {
        return enable;
    }

    public String getAppId() {
        return appId;
    }

    public String getShareAppId() {
        return shareAppId;
    }

    public String getAdAppId() {
        return adAppId;
    }
}
