package com.ss.union.game.sdk;

/**
 * The ids a game starts the SDK with.
 */
public class TTGameConfig {
    /**
     * Fixed at construction; nothing here checks them for null or empty.
     */
    private final String appId;
    private final String shareAppId;
    private final String adAppId;

    public TTGameConfig(String appId, String shareAppId, String adAppId) {
        this.appId = appId;
        this.shareAppId = shareAppId;
        this.adAppId = adAppId;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * The DouYin open-platform client key.
     */
    public String getShareAppId() {
        return shareAppId;
    }

    public String getAdAppId() {
        return adAppId;
    }
}
