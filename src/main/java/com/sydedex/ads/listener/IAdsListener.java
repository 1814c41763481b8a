package com.sydedex.ads.listener;

/**
 * Ad callbacks a game sets with HippoAdSdk.setAdsListener. adType is "banner", "nativeExpressAd",
 * "interstitial", "rewardVideo", "fullScreenVideo" or "splash"; extra is the reward media extra
 * JSON or "".
 */
public interface IAdsListener {
    void hippoAdsLoaded(String hippoAdsId, String adType);

    void hippoAdsError(String hippoAdsId, String adType, int code, String msg);

    void hippoAdsShown(String hippoAdsId, String adType);

    void hippoAdsClicked(String hippoAdsId, String adType);

    /**
     * extra is the reward media extra JSON or "", never null by the contract above.
     */
    void hippoAdsClosed(String hippoAdsId, String adType, String extra);

    void hippoAdsVideoComplete(String hippoAdsId, String adType, String extra);
}
