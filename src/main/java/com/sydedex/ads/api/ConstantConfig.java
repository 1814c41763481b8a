package com.sydedex.ads.api;

/**
 * Settings of the Hippo SDK: where the JSON config comes from, and the reward verification values.
 */
public class ConstantConfig {
    /**
     * Plain static fields, not volatile. Set them before the SDK reads them.
     */
    public static boolean isGetJsonConfigFromLocal = false;
    /**
     * No default: stays null until the game sets it.
     */
    public static String userId;
    public static boolean shouldVerifyRewarded = false;

    // The config shipped in the app's assets, read when isGetJsonConfigFromLocal is set.
    public static final String LOCAL_CONFIG_FILE = "hippo_ads_config.json";
    // The config server; the app's package name is sent as the "package" query parameter.
    public static String configUrl = "http://localhost:8080/hippo/config";
}
