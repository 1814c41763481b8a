// Stand-in for the Xiaomi ad platform, which has no adapter here: each load reports one error
// "platform not available", nothing is ever loaded, shows and hides do nothing.
package com.sydedex.ads.platform;

import android.app.Activity;
import android.content.Context;

import com.sydedex.ads.bean.BannerPosition;
import com.sydedex.ads.listener.IAdsListener;
import com.sydedex.ads.platform.base.BaseAds;
import com.sydedex.ads.style.NativeExpressStyle;
import com.sydedex.ads.utils.Logger;

public class XiaoMiAds extends BaseAds {
    static final int NOT_AVAILABLE = -1;

    @Override
    public void init(Context context, String appId, String appSecret, String appName) {
        sContext = context;
        Logger.i("XiaoMiAds init: appId=" + appId + ", appName=" + appName);
    }

    private void notAvailable(String hippoAdsId, String adType, IAdsListener listener) {
        Logger.e("XiaoMiAds " + adType + " load failed: platform not available");
        if (listener != null) {
            listener.hippoAdsError(hippoAdsId, adType, NOT_AVAILABLE, "platform not available");
        }
    }

    @Override
    public void loadBanner(String hippoAdsId, String placementId, int width, int height, IAdsListener listener) {
        notAvailable(hippoAdsId, "banner", listener);
    }

    @Override
    public void loadNativeExpressAd(String hippoAdsId, String placementId, int width, int height, NativeExpressStyle style, IAdsListener listener) {
        notAvailable(hippoAdsId, "nativeExpressAd", listener);
    }

    @Override
    public void loadInterstitial(String hippoAdsId, String placementId, IAdsListener listener) {
        notAvailable(hippoAdsId, "interstitial", listener);
    }

    @Override
    public void loadRewardVideo(String hippoAdsId, String placementId, IAdsListener listener) {
        notAvailable(hippoAdsId, "rewardVideo", listener);
    }

    @Override
    public void loadFullScreenVideo(String hippoAdsId, String placementId, IAdsListener listener) {
        notAvailable(hippoAdsId, "fullScreenVideo", listener);
    }

    @Override
    public void loadAndShowSplashAd(String hippoAdsId, String placementId, int timeout, IAdsListener listener) {
        notAvailable(hippoAdsId, "splash", listener);
    }

    @Override
    public boolean isLoaded(String placementId) {
        return false;
    }

    @Override
    public void showBanner(Activity activity, String hippoAdsId, String placementId, BannerPosition position, IAdsListener listener) {
    }

    @Override
    public void hideBanner() {
    }

    @Override
    public void setNativeExpressPosition(String placementId, int x, int y, IAdsListener listener) {
    }

    @Override
    public void showNativeExpressAd(Activity activity, String hippoAdsId, String placementId, IAdsListener listener) {
    }

    @Override
    public void hideNativeExpressAd() {
    }

    @Override
    public void showInterstitial(Activity activity, String hippoAdsId, String placementId, IAdsListener listener) {
    }

    @Override
    public void showRewardVideo(Activity activity, String hippoAdsId, String placementId, IAdsListener listener) {
    }

    @Override
    public void showFullScreenVideo(Activity activity, String hippoAdsId, String placementId, IAdsListener listener) {
    }
}
