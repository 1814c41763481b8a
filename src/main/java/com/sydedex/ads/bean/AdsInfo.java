/*
 * Built from one "ads" entry, where missing keys read as an empty string or false. Each element of
 * adUnits becomes an AdBean, kept in array order. getAdUnits returns the list itself, so a caller
 * that changes it changes this config.
 */
package com.sydedex.ads.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One Hippo ad id and the platform ad units that can fill it, in the order they are tried.
 */
public class AdsInfo {
    private String adUnitId;
    private boolean enable;
    private List<AdBean> adUnits = new ArrayList<>();

    public AdsInfo(JSONObject json) throws JSONException {
        adUnitId = json.optString("adUnitId");
        enable = json.optBoolean("enable");
        JSONArray units = json.optJSONArray("adUnits");
        // A missing or non-array adUnits leaves the list empty rather than null.
        for (int i = 0; units != null && i < units.length(); i++) {
            // getJSONObject throws JSONException when an element is not an object, which aborts
            // the whole entry.
            adUnits.add(new AdBean(units.getJSONObject(i)));
        }
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public boolean isEnable() {
        return enable;
    }

    public List<AdBean> getAdUnits() {
        return adUnits;
    }

    public static class AdBean {
        private String platformType;
        private String platformAdUnitId;
        private boolean enable;
        // banner height, used when above 0
        private int height;
        // splash timeout in ms, 0 or less means the platform default
        private int timeout;

        /**
         * optInt gives 0 for a missing height or timeout, which the field comments treat as unset.
         */
        public AdBean(JSONObject json) {
            platformType = json.optString("platformType");
            platformAdUnitId = json.optString("platformAdUnitId");
            enable = json.optBoolean("enable");
            height = json.optInt("height");
            timeout = json.optInt("timeout");
        }

        public String getPlatformType() {
            return platformType;
        }

        public String getPlatformAdUnitId() {
            return platformAdUnitId;
        }

        public boolean isEnable() {
            return enable;
        }

        public int getHeight() {
            return height;
        }

        public int getTimeout() {
            return timeout;
        }
    }
}
