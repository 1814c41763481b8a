/*
 * Builds each of the four lists from its JSON array in order, handing every element to the
 * matching bean constructor. A key that is absent or not an array leaves its list null, while an
 * empty array gives an empty list, so callers must tell the two apart. The getters return the
 * lists themselves, not copies.
 */
package com.sydedex.ads.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The Android part of the Hippo JSON config: ad ids, analytics, ad platforms and game platforms.
 * A missing list stays null.
 */
public class AndroidAdsConfig {
    private List<AdsInfo> ads;
    private List<AnalyticPlatformInfo> analytics;
    private List<AdPlatformInfo> platform;
    private List<GameInfo> games;

    public AndroidAdsConfig(JSONObject json) throws JSONException {
        JSONArray array = json.optJSONArray("ads");
        if (array != null) {
            ads = new ArrayList<>();
            // getJSONObject throws JSONException for an element that is not an object, and that
            // aborts the whole config, not just this list.
            for (int i = 0; i < array.length(); i++) {
                // AdsInfo can itself throw while reading its adUnits, with the same effect.
                ads.add(new AdsInfo(array.getJSONObject(i)));
            }
        }
        array = json.optJSONArray("analytics");
        if (array != null) {
            analytics = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                analytics.add(new AnalyticPlatformInfo(array.getJSONObject(i)));
            }
        }
        array = json.optJSONArray("platform");
        if (array != null) {
            platform = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                platform.add(new AdPlatformInfo(array.getJSONObject(i)));
            }
        }
        array = json.optJSONArray("games");
        if (array != null) {
            games = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                games.add(new GameInfo(array.getJSONObject(i)));
            }
        }
    }

    public List<AdsInfo> getAds() {
        return ads;
    }

    public List<AnalyticPlatformInfo> getAnalytics() {
        return analytics;
    }

    public List<AdPlatformInfo> getPlatform() {
        return platform;
    }

    public List<GameInfo> getGames() {
        return games;
    }
}
