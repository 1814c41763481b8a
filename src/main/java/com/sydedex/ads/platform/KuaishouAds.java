/*
 * Loads and shows KsAdSDK interaction ads for the interstitial, reward video and full-screen video
 * slots. All three slots share one loadAd/showAd path and differ only in the adType label passed
 * to reports and listener calls. Loaded ads are cached in adsMap by placement id; showAd takes the
 * cached ad, attaches callbacks and displays it. Load results, shows, clicks, closes and retries
 * are each reported through HippoReport. A failed load retries after a delay, and closing an ad
 * starts the next load, so a placement refills without the caller asking.
 */
package com.sydedex.ads.platform;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.sydedex.ads.api.HippoReport;
import com.sydedex.ads.bean.BannerPosition;
import com.sydedex.ads.listener.IAdsListener;
import com.sydedex.ads.platform.base.BaseAds;
import com.sydedex.ads.utils.Logger;
import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.ProductInfo;
import com.kwad.sdk.export.i.IAdRequestManager;
import com.kwad.sdk.export.i.IInteractionAd;
import com.kwad.sdk.protocol.model.AdScene;
import com.kwad.sdk.view.AdContainerDefine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class KuaishouAds extends BaseAds {
    /**
     * Keyed by the placement id (adsId), not the Hippo ad id. It holds one ad per placement, so a
     * new load replaces any cached ad, and the entry is removed once playback starts.
     */
    private Map<String, IInteractionAd> adsMap = new HashMap<>();

    @Override
    public void init(Context context, final String appId, String appSecret, final String appName) {
        // sContext is set here and read by every HippoReport call below, so init must run before
        // any load.
        sContext = context;
        ProductInfo productInfo = new ProductInfo();
        productInfo.appId = appId;
        productInfo.name  = appName;
        KsAdSDK.setDebugLogEnable(true);
        // Debug logging is turned on unconditionally, and the container types are passed as an
        // empty builder array.
        KsAdSDK.init(sContext, productInfo, new AdContainerDefine.AdContainerTypeBuilder[0]);
        Logger.i("KuaishouAds init success：appId=" + appId +
            ", appName=" + appName);
    }

    @Override
    public void loadInterstitial(final String hippoAdsId, String adsId, IAdsListener listener) {
        loadAd(hippoAdsId, adsId, listener, "interstitial");
    }

    @Override
    public void loadRewardVideo(final String hippoAdsId, String adsId, IAdsListener listener) {
        loadAd(hippoAdsId, adsId, listener, "rewardVideo");
    }

    @Override
    public void loadFullScreenVideo(final String hippoAdsId, String adsId, IAdsListener listener) {
        loadAd(hippoAdsId, adsId, listener, "fullScreenVideo");
    }

    @Override
    public void showInterstitial(Activity activity, final String hippoAdsId, String adsId, IAdsListener listener) {
        showAd(activity, hippoAdsId, adsId, listener, "interstitial");
    }

    @Override
    public void showRewardVideo(Activity activity, final String hippoAdsId, String adsId, IAdsListener listener) {
        showAd(activity, hippoAdsId, adsId, listener, "rewardVideo");
    }

    @Override
    public void showFullScreenVideo(Activity activity, final String hippoAdsId, String adsId, IAdsListener listener) {
        showAd(activity, hippoAdsId, adsId, listener, "fullScreenVideo");
    }

    @Override
    public boolean isLoaded(String adsId) {
        // True from a successful load until the ad starts playing; a load still in flight, or an
        // ad whose playback has begun, reports false.
        if (adsMap.get(adsId) == null) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void showBanner(Activity activity, String hippoAdsId, String adsId, BannerPosition position, IAdsListener listener) {

    }

    @Override
    public void hideBanner() {

    }

    @Override
    public void setNativeExpressPosition(String adsId, int x, int y, IAdsListener listener) {

    }

    @Override
    public void showNativeExpressAd(Activity activity, String hippoAdsId, String adsId, IAdsListener listener) {

    }

    @Override
    public void hideNativeExpressAd() {

    }

    private void loadAd(final String hippoAdsId, final String adsId, final IAdsListener listener, final String adType) {
        // adsId must be a decimal integer string, or Integer.parseInt throws NumberFormatException
        // before any request is made. One ad is requested per load.
        AdScene adScene = new AdScene(Integer.parseInt(adsId));
        adScene.adNum = 1;
        KsAdSDK.getAdManager().loadInteractionAd(adScene, new IAdRequestManager.InteractionAdListener() {
            @Override
            public void onInteractionAdLoad(int errCode, String msg, List<IInteractionAd> list) {
                // Any code other than 1, or a null or empty list, counts as failure. The failure
                // is reported with status failed, passed to the listener, and then retried through
                // loadAdLater.
                if (errCode != 1 || list == null || list.size() <= 0) {
                    Logger.e("Bytedance loadInteractionAd error:code=" + errCode + ", message:" + msg);
                    Map<String, String> params = new HashMap<>();
                    params.put("adType", adType);
                    params.put("platform", "kuaishou");
                    params.put("status", "failed");
                    params.put("hippoAdId", hippoAdsId);
                    params.put("message", "errCode:" + errCode + ", message:" + msg);
                    HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_load", params);

                    if (listener != null) {
                        listener.hippoAdsError(hippoAdsId, adType, errCode, msg);
                    }
                    loadAdLater(hippoAdsId, adsId, listener, adType);
                    return;
                }
                Logger.d(String.format("KuaishouAds load success, adType:%s, hippoAdsId:%s, placementId:%s", adType, hippoAdsId, adsId));
                // Only the first ad is kept even if more arrive, and it replaces any earlier ad
                // for the same placement.
                IInteractionAd interactionAd = list.get(0);
                adsMap.put(adsId, interactionAd);
                Map<String, String> params = new HashMap<>();
                params.put("adType", adType);
                params.put("platform", "kuaishou");
                params.put("status", "success");
                params.put("hippoAdId", hippoAdsId);
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_load", params);
                if(listener != null) {
                    listener.hippoAdsLoaded(hippoAdsId, adType);
                }
            }
        });
    }

    private void showAd(Activity activity, final String hippoAdsId, final String adsId, final IAdsListener listener, final String adType) {
        // Without a cached ad the call only logs a warning and the listener gets no callback, so
        // callers can check isLoaded first.
        final IInteractionAd interactionAd = adsMap.get(adsId);
        if (interactionAd == null) {
            Logger.w(String.format("NO ad is filled, adType:%s, hippoAdsId:%s, placementId:%s", adType, hippoAdsId, adsId));
            return;
        }

        // The listener is set on each show, so a cached ad uses the callbacks from the latest
        // showAd call.
        interactionAd.setAdInteractionListener(new IInteractionAd.AdInteractionListener() {
            @Override
            public void onAdClicked() {
                Logger.v(String.format("KuaishouAds showAd onAdClicked, adType:%s, hippoAdsId:%s, placementId:%s", adType, hippoAdsId, adsId));
                Map<String, String> params = new HashMap<>();
                params.put("adType", adType);
                params.put("hippoAdId", hippoAdsId);
                params.put("platform", "kuaishou");
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_clicked", params);
                if(listener != null) {
                    listener.hippoAdsClicked(hippoAdsId, adType);
                }
            }

            @Override
            public void onPageDismiss() {
                Logger.v(String.format("KuaishouAds showAd onPageDismiss, adType:%s, hippoAdsId:%s, placementId:%s", adType, hippoAdsId, adsId));
                Map<String, String> params = new HashMap<>();
                params.put("adType", adType);
                params.put("hippoAdId", hippoAdsId);
                params.put("platform", "kuaishou");
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_closed", params);
                if(listener != null) {
                    listener.hippoAdsClosed(hippoAdsId, adType, "");
                }
                // Closing reloads the same placement with the same listener and ad type, so a new
                // ad is requested as soon as this one closes.
                loadAd(hippoAdsId, adsId, listener, adType);
            }

            @Override
            public void onVideoPlayEnd() {
                // Video end is the only callback here that sends no HippoReport event. It passes
                // an empty string as the third listener argument, as close does.
                Logger.v(String.format("KuaishouAds showAd onVideoPlayEnd, adType:%s, hippoAdsId:%s, placementId:%s", adType, hippoAdsId, adsId));
                if(listener != null) {
                    listener.hippoAdsVideoComplete(hippoAdsId, adType, "");
                }
            }

            @Override
            public void onVideoPlayStart() {
                Logger.v(String.format("KuaishouAds showAd onVideoPlayStart, adType:%s, hippoAdsId:%s, placementId:%s", adType, hippoAdsId, adsId));
                Map<String, String> params = new HashMap<>();
                params.put("adType", adType);
                params.put("hippoAdId", hippoAdsId);
                params.put("platform", "kuaishou");
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_show", params);
                if(listener != null) {
                    listener.hippoAdsShown(hippoAdsId, adType);
                }
                // The ad is removed when playback starts, not when it closes. So isLoaded turns
                // false while the ad is still on screen, and a second showAd for this placement
                // finds nothing.
                adsMap.remove(adsId);
            }
        });
        // The second argument is true only when the activity is in portrait orientation at the
        // moment of showing.
        interactionAd.showInteractionAd(activity,
                activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    private void loadAdLater(final String hippoAdsId, final String adsId, final IAdsListener listener, final String adType) {
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // A retry that fails again reaches loadAdLater from its own callback. Attempts
                // therefore repeat about every 5 seconds, with no limit, until a load succeeds,
                // and each attempt is reported as a retry event first.
                timer.cancel();
                Map<String, String> params = new HashMap<>();
                params.put("adType", adType);
                params.put("hippoAdId", hippoAdsId);
                params.put("platform", "kuaishou");
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_retry_toload", params);
                loadAd(hippoAdsId, adsId, listener, adType);
            }
        };
        // Each retry creates a new Timer thread, which the task ends by cancelling the timer. The
        // task runs on that thread, not the main thread, with a 5000 ms delay.
        timer.schedule(timerTask, 5000L);
    }

}
