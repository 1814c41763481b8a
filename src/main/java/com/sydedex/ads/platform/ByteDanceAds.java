/*
 * Adapts the ByteDance ad SDK to the BaseAds interface for banner, native express, interstitial,
 * reward video, full-screen video and splash ads. init builds the SDK manager and the TTAdNative
 * loader; the banner, interstitial, video and splash loads log and return early while that loader
 * is missing. A load asks the SDK for one ad per placementId and stores the result in a static map
 * keyed by that id, and the matching show method looks the ad up there, attaches interaction
 * callbacks and displays it. Each SDK callback is reported twice: as a HippoReport custom event
 * and as an IAdsListener call. Load errors for the non-splash types schedule the same load again
 * after 5000 ms, and closing an interstitial, reward or full-screen ad starts the next load.
 * isLoaded reads the same maps, so a placement counts as ready from the moment its ad is stored
 * until that type's show or failure code removes it.
 */
package com.sydedex.ads.platform;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.sydedex.ads.api.ConstantConfig;
import com.sydedex.ads.api.HippoReport;
import com.sydedex.ads.bean.BannerPosition;
import com.sydedex.ads.listener.IAdsListener;
import com.sydedex.ads.platform.base.BaseAds;
import com.sydedex.ads.style.NativeExpressStyle;
import com.sydedex.ads.utils.Logger;
import com.sydedex.ads.utils.PhoneScreenSizeUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ByteDanceAds extends BaseAds {
    /**
     * Fallback splash timeout, used when the caller passes zero or less: a timeout of 0 becomes
     * 3000, while 4500 is passed on unchanged.
     */
    private static final int AD_TIME_OUT = 3000;

    /**
     * Set by init and replaced on each later init. It is static, so every instance shares the
     * manager from the most recent call.
     */
    private static TTAdManager sTTAdManager;
    /**
     * Maps a placementId to its native express ad. It is created on the first non-empty load. The
     * ad is removed on a load error, on a render failure, or when showNativeExpressAd displays it.
     */
    private static Map<String, TTNativeExpressAd> sLoadedTTNativeExpressAd;
    /**
     * Filled in onRewardVideoAdLoad and emptied for a placement in its onAdShow callback, so the
     * same ad is never shown twice.
     */
    private static Map<String, TTRewardVideoAd> sLoadedTTRewardVideoAd;
    /**
     * Same lifecycle as the reward map: filled in onFullScreenVideoAdLoad and removed in onAdShow.
     */
    private static Map<String, TTFullScreenVideoAd> sLoadedTTFullScreenVideoAd;

    /**
     * Filled as soon as onInteractionAdLoad delivers an ad and removed in onAdShow. No render step
     * comes between the two.
     */
    private static Map<String, TTInteractionAd> sLoadedTTInteractionAd;
    /**
     * An entry is added only after a banner renders and is removed on a load or render failure.
     * Showing or hiding a banner leaves it in place.
     */
    private static Map<String, TTNativeExpressAd> sLoadedTTBannerAd;
    /**
     * Holds, per placement, the media-extra JSON sent with the latest verified reward load. The
     * close and reward callbacks give the same string to the listener.
     */
    private static Map<String, String> sMediaExtraJsons;
    /**
     * This map holds the rendered native express view for each placement. Showing an ad removes
     * that placement's view.
     */
    private static Map<String, View> sLoadedNativeExpressAdView;

    /**
     * Chooses the splash AdSlot kind. When true and the SDK level is M or higher, the slot is
     * sized to the screen.
     */
    private boolean mIsExpress = false;
    /**
     * Loader for this instance. It stays null until init has run, and most load methods check it
     * before they do anything.
     */
    private TTAdNative mTTAdNative;
    /**
     * Rendered banner views for this instance only. showBanner needs both this view and the static
     * sLoadedTTBannerAd entry for the same placement.
     */
    private Map<String, View> mBannerViews = new ConcurrentHashMap<>();

    @Override
    public void init(Context context, final String appId, String appSecret, String appName) {
        // Stored in the shared base-class context. The callbacks later use it for HippoReport
        // events and for reading the orientation.
        sContext = context;
        // Builds the SDK with a fixed configuration. Only the appId and appName come from the
        // caller; appSecret is not passed to the SDK.
        sTTAdManager = TTAdSdk.init(sContext,
                new TTAdConfig.Builder()
                        .appId(appId)
                        .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                        .appName(appName)
                        .titleBarTheme(1)
                        .allowShowNotify(true) //是否允许sdk展示通知栏提示
                        .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                        .debug(false) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                        .directDownloadNetworkType(4, 3, 5) //允许直接下载的网络状态集合
                        .supportMultiProcess(false)//是否支持多进程
                        .build());
        sTTAdManager.requestPermissionIfNecessary(sContext);
        Logger.i("ByteDanceAds init success：appId=" + appId + ", appName=" + appName);
        // Must run before any load. Until it does, the load methods that check mTTAdNative log an
        // error and return.
        mTTAdNative = sTTAdManager.createAdNative(sContext);
    }

    @Override
    public void loadBanner(final String hippoAdsId, final String placementId, final int width, final int height, final IAdsListener listener) {
        // The base-class call runs before the init check, so the base-class state is set up even
        // when the load itself returns early.
        super.loadBanner(hippoAdsId, placementId, width, height, listener);
        if (mTTAdNative == null) {
            Log.e("hippo_sdk", "Please init ByteDanceAds first: loadBanner mTTAdNative is null");
            return;
        }
        Logger.d("Bytedance loadBanner. ");
        // Passes the same width and height as both the express view size and the image size, and
        // asks for one ad.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(placementId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(width, height)
                .setImageAcceptedSize(width, height)
                .build();
        // Created before the request so that the render callbacks, which run later, always find a
        // map to update.
        if (sLoadedTTBannerAd == null) {
            sLoadedTTBannerAd = new ConcurrentHashMap<>();
        }
        // The result arrives asynchronously, either through onError or through
        // onNativeExpressAdLoad. A banner counts as loaded only later, when it has rendered.
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String msg) {
                Logger.e("Bytedance loadBannerAd failed errCode:" + code + ", message:" + msg);
                Map<String, String> event = new HashMap<>();
                event.put("adType", "banner");
                event.put("platform", "bytedance");
                event.put("status", "failed");
                event.put("hippoAdId", hippoAdsId);
                event.put("message", "errCode:" + code + ", message:" + msg);
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_load", event);
                // Removing the entry makes isLoaded and showBanner stop treating this placement as
                // ready while the retry is pending.
                if (sLoadedTTBannerAd != null) {
                    sLoadedTTBannerAd.remove(placementId);
                }
                // mRootView is made by the base class only for an Activity context.
                if (mRootView != null) {
                    mRootView.removeAllViews();
                }
                if (listener != null) {
                    listener.hippoAdsError(hippoAdsId, "banner", code, msg);
                }

                // 5秒后重新加载
                final Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        Map<String, String> event = new HashMap<>();
                        event.put("adType", "banner");
                        event.put("hippoAdId", hippoAdsId);
                        event.put("platform", "bytedance");
                        HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_retry_toload", event);
                        // The retry reuses every original argument, including the listener. The
                        // same listener therefore receives the loaded or error result of each
                        // attempt.
                        loadBanner(hippoAdsId, placementId, width, height, listener);
                    }
                };
                // Each failure creates a new Timer, so the retry runs on that timer's thread
                // rather than the caller's; the retry cancels the timer, which ends the thread.
                // Every retry that fails schedules another one and calls the error listener again.
                timer.schedule(timerTask, 5000L);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ttNativeExpressAdList) {
                // Only the first ad in the list is used, which matches the setAdCount(1) request.
                if (ttNativeExpressAdList != null && ttNativeExpressAdList.size() > 0) {
                    TTNativeExpressAd ttBannerAd = ttNativeExpressAdList.get(0);
                    if (ttBannerAd != null) {
                        // Passes 30 * 1000 = 30000 to the SDK as the banner's slide interval.
                        ttBannerAd.setSlideIntervalTime(30 * 1000);
                        // The interaction listener is attached before render(), so the render
                        // outcome reaches onRenderSuccess or onRenderFail below.
                        bindBannerAdListener(ttBannerAd, hippoAdsId, placementId, listener);
                        ttBannerAd.render();
                    } else {
                        // A null first element is reported with the fixed code 10086. Unlike
                        // onError, this path schedules no retry.
                        Logger.e("Bytedance loadBannerAd onNativeExpressAdLoad failed errCode:10086, message: ttNativeExpressAd is null!");
                        if (listener != null) {
                            listener.hippoAdsError(hippoAdsId, "banner", 10086, " ttNativeExpressAd is null!");
                        }
                    }
                } else {
                    // An empty or null list is also reported as 10086, again with no retry.
                    Logger.e("Bytedance loadBannerAd failed errCode:10086, message: TTBannerAd is null!");
                    if (listener != null) {
                        listener.hippoAdsError(hippoAdsId, "banner", 10086, " TTBannerAd is null!");
                    }
                }
            }
        });
    }

    /**
     * Connects a banner's render and interaction events to reporting and to the listener. Render
     * success is the point at which the banner becomes showable, because it stores both the ad and
     * its view.
     */
    private void bindBannerAdListener(final TTNativeExpressAd ttNativeExpressAd, final String hippoAdsId, final String placementId, final IAdsListener listener) {
        ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Logger.v("Bytedance showBanner onAdClicked");
                Map<String, String> event = new HashMap<>();
                event.put("adType", "banner");
                event.put("hippoAdId", hippoAdsId);
                event.put("platform", "bytedance");
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_clicked", event);
                if (listener != null) {
                    listener.hippoAdsClicked(hippoAdsId, "banner");
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                Logger.v("Bytedance showBanner onAdShow");
                Map<String, String> event = new HashMap<>();
                event.put("adType", "banner");
                event.put("hippoAdId", hippoAdsId);
                event.put("platform", "bytedance");
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_show", event);
                if (listener != null) {
                    listener.hippoAdsShown(hippoAdsId, "banner");
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                // A render failure is treated like a load failure: it is reported, the entry is
                // dropped and mRootView is cleared. No retry timer is started here.
                Logger.e("showBanner onRenderFail fail:" + code + ", " + msg);
                Map<String, String> event = new HashMap<>();
                event.put("adType", "banner");
                event.put("platform", "bytedance");
                event.put("status", "failed");
                event.put("hippoAdId", hippoAdsId);
                event.put("message", "errCode:" + code + ", message:" + msg);
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_load", event);
                if (sLoadedTTBannerAd != null) {
                    sLoadedTTBannerAd.remove(placementId);
                }
                if (mRootView != null) {
                    mRootView.removeAllViews();
                }
                if (listener != null) {
                    listener.hippoAdsError(hippoAdsId, "banner", code, msg);
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Logger.d("Bytedance BannerAds load success");
                Map<String, String> event = new HashMap<>();
                event.put("adType", "banner");
                event.put("platform", "bytedance");
                event.put("status", "success");
                event.put("hippoAdId", hippoAdsId);
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_load", event);
                if (sLoadedTTBannerAd != null) {
                    // The ad is stored only after a successful render, so isLoaded turns true only
                    // once a view exists to show.
                    sLoadedTTBannerAd.put(placementId, ttNativeExpressAd);
                }
                // One banner view is kept per placement. A later render for it replaces it.
                mBannerViews.put(placementId, view);
                if (listener != null) {
                    listener.hippoAdsLoaded(hippoAdsId, "banner");
                }
            }
        });
    }

    @Override
    public void loadNativeExpressAd(final String hippoAdsId, final String placementId, final int width, final int height, final NativeExpressStyle style, final IAdsListener listener) {
        Logger.i("loadNativeExpressAd hippoAdsId: " + hippoAdsId + " , placementId: " + placementId + " , width: " + width + " , height: " + height + " , style: " + style);
        // The base call runs first. The AdSlot below reads the nativeWidth and nativeHeight
        // fields, not the width and height parameters.
        super.loadNativeExpressAd(hippoAdsId, placementId, width, height, style, listener);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(placementId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(nativeWidth, nativeHeight)
                .setAdCount(1)
                .setExpressViewAcceptedSize(nativeWidth, nativeHeight)
                .build();
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(final int code, final String msg) {
                Logger.e("Bytedance loadNativeExpressAd failed errCode:" + code + ", message:" + msg);
                Map<String, String> event = new HashMap<>();
                event.put("adType", "nativeExpress");
                event.put("platform", "bytedance");
                event.put("status", "failed");
                event.put("hippoAdId", hippoAdsId);
                event.put("message", "errCode:" + code + ", message:" + msg);
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_load", event);
                // ConcurrentHashMap rejects null keys, so the placementId null check keeps remove
                // from throwing.
                if (sLoadedTTNativeExpressAd != null && placementId != null) {
                    sLoadedTTNativeExpressAd.remove(placementId);
                }
                // The view change is posted to the UI thread. The container exists only once an
                // Activity context has placed it.
                if (sContext instanceof Activity && mExpressView != null) {
                    Activity activity = (Activity) sContext;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mExpressView.removeAllViews();
                        }
                    });
                }
                if (listener != null) {
                    listener.hippoAdsError(hippoAdsId, "nativeExpressAd", code, msg);
                }

                // 5秒后重新加载
                final Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        Map<String, String> event = new HashMap<>();
                        event.put("adType", "nativeExpress");
                        event.put("hippoAdId", hippoAdsId);
                        event.put("platform", "bytedance");
                        HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_retry_toload", event);
                        // The retry passes the original width, height and style again, not the
                        // nativeWidth or nativeHeight fields.
                        loadNativeExpressAd(hippoAdsId, placementId, width, height, style, listener);
                    }
                };
                timer.schedule(timerTask, 5000L);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result is reported with code 10086 and returns without scheduling a
                // retry.
                if (ads == null || ads.size() == 0) {
                    Logger.e("Bytedance loadNativeExpressAd failed errCode:10086, message: TTNativeExpressAd is null!");
                    if (listener != null) {
                        listener.hippoAdsError(hippoAdsId, "nativeExpressAd", 10086, " TTNativeExpressAd is null!");
                    }
                    return;
                }
                // Every ad is put under the same placementId key, so only the last one stays. With
                // a list of two ads, the second is bound and rendered.
                for (int i = 0; i < ads.size(); i++) {
                    if (sLoadedTTNativeExpressAd == null) {
                        sLoadedTTNativeExpressAd = new ConcurrentHashMap<>();
                    }
                    sLoadedTTNativeExpressAd.put(placementId, ads.get(i));
                    Logger.i("Bytedance loadNativeExpressAd. placementId:" + placementId + ", list.get(i): " + ads.get(i));
                }

                if (sLoadedTTNativeExpressAd != null) {
                    TTNativeExpressAd ttNativeExpressAd = sLoadedTTNativeExpressAd.get(placementId);
                    if (ttNativeExpressAd != null) {
                        // Binds the interaction listener before render(), as the banner path does,
                        // so the render outcome reaches the callbacks below.
                        bindNativeExpressAdListener(ttNativeExpressAd, hippoAdsId, placementId, listener);
                        ttNativeExpressAd.render();
                    }
                } else {
                    Logger.e("Bytedance loadNativeExpressAd onNativeExpressAdLoad failed errCode:10086, message: ttNativeExpressAd is null!");
                    if (listener != null) {
                        listener.hippoAdsError(hippoAdsId, "nativeExpressAd", 10086, " ttNativeExpressAd is null!");
                    }
                }
            }
        });
    }

    /**
     * Connects a native express ad's events to reporting and the listener. Success stores the
     * rendered view that showNativeExpressAd later moves into mExpressView.
     */
    private void bindNativeExpressAdListener(final TTNativeExpressAd ttNativeExpressAd, final String hippoAdsId, final String placementId, final IAdsListener listener) {
        ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Logger.v("Bytedance showNativeExpressAd onAdClicked");
                Map<String, String> event = new HashMap<>();
                event.put("adType", "nativeExpress");
                event.put("hippoAdId", hippoAdsId);
                event.put("platform", "bytedance");
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_clicked", event);
                if (listener != null) {
                    listener.hippoAdsClicked(hippoAdsId, "nativeExpressAd");
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                Logger.i("view: " + view + " , type: " + type);
                Logger.v("Bytedance showNativeExpressAd onAdShow");
                Map<String, String> event = new HashMap<>();
                event.put("adType", "nativeExpress");
                event.put("hippoAdId", hippoAdsId);
                event.put("platform", "bytedance");
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_show", event);
                if (listener != null) {
                    listener.hippoAdsShown(hippoAdsId, "nativeExpressAd");
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Logger.d("msg:" + msg + " code:" + code);
                Logger.e("showNativeExpressAd onRenderFail fail:" + code + ", " + msg);
                Map<String, String> event = new HashMap<>();
                event.put("adType", "nativeExpress");
                event.put("platform", "bytedance");
                event.put("status", "failed");
                event.put("hippoAdId", hippoAdsId);
                event.put("message", "errCode:" + code + ", message:" + msg);
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_load", event);
                // The same null-key guard as in the load error path, for the same reason.
                if (sLoadedTTNativeExpressAd != null && placementId != null) {
                    sLoadedTTNativeExpressAd.remove(placementId);
                }
                if (mExpressView != null) {
                    mExpressView.removeAllViews();
                }
                if (listener != null) {
                    listener.hippoAdsError(hippoAdsId, "nativeExpressAd", code, msg);
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Logger.i("ad: " + ttNativeExpressAd + "view: " + view + " , width: " + width + " , height: " + height);
                Logger.d("Bytedance NativeExpressAds load success");
                Map<String, String> event = new HashMap<>();
                event.put("adType", "nativeExpress");
                event.put("platform", "bytedance");
                event.put("status", "success");
                event.put("hippoAdId", hippoAdsId);
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_load", event);
                if (sLoadedTTNativeExpressAd != null) {
                    // Stores the same ad again, which brings the entry back if something removed
                    // it between the load and the render.
                    sLoadedTTNativeExpressAd.put(placementId, ttNativeExpressAd);
                }
                if (sLoadedNativeExpressAdView == null) {
                    sLoadedNativeExpressAdView = new ConcurrentHashMap<>();
                }
                // One view is kept per placement, and a later render for the same placement
                // replaces it.
                sLoadedNativeExpressAdView.put(placementId, view);
                if (listener != null) {
                    listener.hippoAdsLoaded(hippoAdsId, "nativeExpressAd");
                }
            }
        });
    }

    @Override
    public void loadInterstitial(final String hippoAdsId, final String placementId, final IAdsListener listener) {
        if (mTTAdNative == null) {
            Log.e("hippo_sdk", "Please init ByteDanceAds first: loadInterstitial mTTAdNative is null");
            return;
        }
        Logger.d("Bytedance loadInterstitial. ");
        // The image size is fixed at 1080 by 1920, and the orientation follows the current
        // configuration when the load starts.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(placementId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(getAppAdOrientation())
                .build();
        mTTAdNative.loadInteractionAd(adSlot, new TTAdNative.InteractionAdListener() {
            @Override
            public void onError(int code, String msg) {
                Logger.e("Bytedance loadInteractionAd error:code=" + code + ", message:" + msg);
                Map<String, String> event = new HashMap<>();
                event.put("adType", "interstitial");
                event.put("platform", "bytedance");
                event.put("status", "failed");
                event.put("hippoAdId", hippoAdsId);
                event.put("message", "errCode:" + code + ", message:" + msg);
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_load", event);
                if (listener != null) {
                    listener.hippoAdsError(hippoAdsId, "interstitial", code, msg);
                }

                // 5秒后重新加载
                final Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        Map<String, String> event = new HashMap<>();
                        event.put("adType", "interstitial");
                        event.put("hippoAdId", hippoAdsId);
                        event.put("platform", "bytedance");
                        HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_retry_toload", event);
                        // The retry uses the same placement and listener, so every failed attempt
                        // calls hippoAdsError again before the next attempt runs.
                        loadInterstitial(hippoAdsId, placementId, listener);
                    }
                };
                timer.schedule(timerTask, 5000L);
            }

            @Override
            public void onInteractionAdLoad(TTInteractionAd ad) {
                Logger.d("Bytedance InterstitialAds load success");
                Map<String, String> event = new HashMap<>();
                event.put("adType", "interstitial");
                event.put("platform", "bytedance");
                event.put("status", "success");
                event.put("hippoAdId", hippoAdsId);
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_load", event);
                if (sLoadedTTInteractionAd == null) {
                    sLoadedTTInteractionAd = new ConcurrentHashMap<>();
                }
                // No render step is needed, so the ad is stored and reported as loaded in the same
                // callback.
                sLoadedTTInteractionAd.put(placementId, ad);
                if (listener != null) {
                    listener.hippoAdsLoaded(hippoAdsId, "interstitial");
                }
            }
        });
    }

    @Override
    public void loadRewardVideo(final String hippoAdsId, final String placementId, final IAdsListener listener) {
        if (mTTAdNative == null) {
            Log.e("hippo_sdk", "Please init ByteDanceAds first: loadRewardVideo mTTAdNative is null");
            return;
        }
        Logger.d("Bytedance loadRewardVideo. ");
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(placementId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(getAppAdOrientation());
        Logger.d("Bytedance loadRewardVideo should Verify Rewarded：" + ConstantConfig.shouldVerifyRewarded);
        // Reward verification is used only when the flag is on and a non-empty userId is set.
        // Otherwise the request carries neither a user id nor media extra.
        if (ConstantConfig.shouldVerifyRewarded && !TextUtils.isEmpty(ConstantConfig.userId)) {
            if (sMediaExtraJsons == null) {
                sMediaExtraJsons = new HashMap<>();
            }
            // Each verified load creates a new transCode and saves it for this placement.
            // onAdClose and onRewardVerify then pass the listener the same JSON that went out with
            // the request.
            String mediaExtraJson = getMediaExtraJson(ConstantConfig.userId);
            sMediaExtraJsons.put(placementId, mediaExtraJson);
            builder.setUserID(ConstantConfig.userId)
                    .setMediaExtra(mediaExtraJson);
            Logger.i("Bytedance loadRewardVideo should Verify Rewarded: userId=" + ConstantConfig.userId + ", media_extra=" + mediaExtraJson);
        }
        AdSlot adSlot = builder.build();
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                Logger.e("Bytedance loadRewardVideoAd error:code=" + code + ", message:" + msg + ", adId:" + placementId);
                Map<String, String> event = new HashMap<>();
                event.put("adType", "rewardVideo");
                event.put("platform", "bytedance");
                event.put("status", "failed");
                event.put("hippoAdId", hippoAdsId);
                event.put("message", "errCode:" + code + ", message:" + msg);
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_load", event);
                if (listener != null) {
                    listener.hippoAdsError(hippoAdsId, "rewardVideo", code, msg);
                }

                // 5秒后重新加载
                final Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        Map<String, String> event = new HashMap<>();
                        event.put("adType", "rewardVideo");
                        event.put("hippoAdId", hippoAdsId);
                        event.put("platform", "bytedance");
                        HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_retry_toload", event);
                        // The retry reruns the verification branch, so it generates and saves a
                        // fresh media-extra JSON.
                        loadRewardVideo(hippoAdsId, placementId, listener);
                    }
                };
                timer.schedule(timerTask, 5000L);
            }

            @Override
            public void onRewardVideoCached() {
                // Loaded is reported on this cached callback, not when the ad object arrives.
                Logger.d("Bytedance RewardVideoAds load success");
                Map<String, String> event = new HashMap<>();
                event.put("adType", "rewardVideo");
                event.put("platform", "bytedance");
                event.put("status", "success");
                event.put("hippoAdId", hippoAdsId);
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_load", event);
                if (listener != null) {
                    listener.hippoAdsLoaded(hippoAdsId, "rewardVideo");
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                Logger.v("Bytedance loadRewardVideoAd onRewardVideoAdLoad");
                if (sLoadedTTRewardVideoAd == null) {
                    sLoadedTTRewardVideoAd = new ConcurrentHashMap<>();
                }
                // The ad object is stored here, and isLoaded reads only this map. If this callback
                // comes before onRewardVideoCached, isLoaded can report the placement ready before
                // the listener hears hippoAdsLoaded.
                sLoadedTTRewardVideoAd.put(placementId, ttRewardVideoAd);
            }
        });
    }

    /**
     * Returns a one-key JSON object whose transCode is a 32-character hex hash. The input includes
     * the current time and a random number, so two calls give different values even for the same
     * userId.
     */
    private String getMediaExtraJson(String userId) {
        // transCode = MD5(用户ID + 时间戳 + 随机数)
        String transCode = ""+ userId + System.currentTimeMillis() + Math.random();
        transCode = md5(transCode);
        HashMap<String, String> map = new HashMap<>();
        map.put("transCode", transCode);
        return new JSONObject(map).toString();
    }

    /**
     * Returns the MD5 digest of the UTF-8 bytes as lowercase hex. A 16-byte digest always gives 32
     * characters.
     */
    private String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must support MD5 and UTF-8, so these checked exceptions are only
            // wrapped as unchecked ones.
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Masking with 0xFF turns a negative byte into 128 to 255 before hex conversion, and
            // values below 16 get a leading zero. For example, byte 0x0A becomes "0a" and byte -1
            // becomes "ff".
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    @Override
    public void loadFullScreenVideo(final String hippoAdsId, final String placementId, final IAdsListener listener) {
        if (mTTAdNative == null) {
            Log.e("hippo_sdk", "Please init ByteDanceAds first: loadFullScreenVideo mTTAdNative is null");
            return;
        }
        Logger.d("Bytedance loadFullScreenVideo. ");
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(placementId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(getAppAdOrientation())
                .build();
        // Mirrors the reward flow: the ad object is stored on load, loaded is reported on cache,
        // and errors retry after 5000 ms.
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                Logger.e("Bytedance loadFullScreenVideo error:code=" + code + ", message:" + msg);
                Map<String, String> event = new HashMap<>();
                event.put("adType", "fullScreenVideo");
                event.put("platform", "bytedance");
                event.put("status", "failed");
                event.put("hippoAdId", hippoAdsId);
                event.put("message", "errCode:" + code + ", message:" + msg);
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_load", event);
                if (listener != null) {
                    listener.hippoAdsError(hippoAdsId, "fullScreenVideo", code, msg);
                }

                // 5秒后重新加载
                final Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        Map<String, String> event = new HashMap<>();
                        event.put("adType", "fullScreenVideo");
                        event.put("hippoAdId", hippoAdsId);
                        event.put("platform", "bytedance");
                        HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_retry_toload", event);
                        loadFullScreenVideo(hippoAdsId, placementId, listener);
                    }
                };
                timer.schedule(timerTask, 5000L);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                Logger.v("Bytedance loadFullScreenVideo onFullScreenVideoAdLoad");
                if (sLoadedTTFullScreenVideoAd == null) {
                    sLoadedTTFullScreenVideoAd = new ConcurrentHashMap<>();
                }
                // The ad is stored before onFullScreenVideoCached reports loaded, so isLoaded can
                // turn true first.
                sLoadedTTFullScreenVideoAd.put(placementId, ttFullScreenVideoAd);
            }

            @Override
            public void onFullScreenVideoCached() {
                Logger.d("Bytedance FullScreenVideo load success");
                Map<String, String> event = new HashMap<>();
                event.put("adType", "fullScreenVideo");
                event.put("platform", "bytedance");
                event.put("status", "success");
                event.put("hippoAdId", hippoAdsId);
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_load", event);
                if (listener != null) {
                    listener.hippoAdsLoaded(hippoAdsId, "fullScreenVideo");
                }
            }
        });
    }

    @Override
    public void loadAndShowSplashAd(final String hippoAdsId, final String placementId, final int timeout, final IAdsListener listener) {
        // The base-class call runs before the init check, which here also guards the splash load.
        super.loadAndShowSplashAd(hippoAdsId, placementId, timeout, listener);
        if (mTTAdNative == null) {
            Log.e("hippo_sdk", "Please init ByteDanceAds first: loadSplashAd mTTAdNative is null");
            return;
        }
        Logger.i("loadSplashAd timeout: " + timeout);
        // The computed timeout is passed as the last argument of loadSplashAd.
        final int timeOut = timeout <= 0 ? AD_TIME_OUT : timeout;
        AdSlot adSlot;
        // The express splash slot sizes its view from the measured screen width and height. The
        // other branch asks for the fixed 1080 by 1920 image size.
        if (mIsExpress) {
            PhoneScreenSizeUtil screen = new PhoneScreenSizeUtil();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                screen.screenSize(sContext);
                float expressViewWidth = screen.getWidth();
                float expressViewHeight = screen.getHeight();
                Logger.i("expressViewWidth: " + expressViewWidth + " , expressViewHeight: " + expressViewHeight);
                // express splash: accepted view size taken from the screen size
                adSlot = new AdSlot.Builder()
                        .setCodeId(placementId)
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(1080, 1920)
                        .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                        .build();
            } else {
                adSlot = null;
            }
        } else {
            adSlot = new AdSlot.Builder()
                    .setCodeId(placementId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .build();
        }
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String msg) {
                // Splash errors and timeouts are reported to the listener but never retried.
                Logger.e("Bytedance SplashAd load error:code=" + code + ", message:" + msg);
                Map<String, String> event = new HashMap<>();
                event.put("adType", "splashAd");
                event.put("platform", "bytedance");
                event.put("status", "failed");
                event.put("hippoAdId", hippoAdsId);
                event.put("message", "errCode:" + code + ", message:" + msg);
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_load", event);
                if (listener != null) {
                    listener.hippoAdsError(hippoAdsId, "splash", code, msg);
                }
            }

            @Override
            public void onTimeout() {
                Logger.e("Bytedance SplashAd load timeout.");
                Map<String, String> event = new HashMap<>();
                event.put("adType", "splashAd");
                event.put("platform", "bytedance");
                event.put("status", "failed");
                event.put("hippoAdId", hippoAdsId);
                event.put("message", "message:timeout");
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_load", event);
                if (listener != null) {
                    // Timeouts are reported with the fixed code -10001 and the message "timeout".
                    listener.hippoAdsError(hippoAdsId, "splash", -10001, "timeout");
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // A null ad returns silently, and the listener gets no callback at all.
                if (ad == null) {
                    return;
                }
                Logger.d("Bytedance SplashAd load success.");
                Map<String, String> event = new HashMap<>();
                event.put("adType", "splash");
                event.put("hippoAdId", hippoAdsId);
                event.put("status", "success");
                event.put("platform", "bytedance");
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_load", event);

                if (listener != null) {
                    // Loaded is reported before the container check, so the listener can hear
                    // loaded even when nothing is displayed because mSplashView is null.
                    listener.hippoAdsLoaded(hippoAdsId, "splash");
                }
                Logger.d("Bytedance showSplashAd. ");
                if (mSplashView == null) {
                    Logger.e("ByteDance showSplashAd failed. Please load SplashAd first.");
                    return;
                }
                // Clears the container first, so it holds only the new splash view.
                mSplashView.removeAllViews();
                mSplashView.addView(ad.getSplashView());

                // The callbacks are attached after the view has been added, and each one reports
                // on the same hippoAdsId.
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Logger.d("Bytedance showSplashAd onAdClicked");
                        Map<String, String> event = new HashMap<>();
                        event.put("adType", "splash");
                        event.put("hippoAdId", hippoAdsId);
                        event.put("platform", "bytedance");
                        HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_clicked", event);
                        if (listener != null) {
                            listener.hippoAdsClicked(hippoAdsId, "splash");
                        }
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Logger.v("Bytedance showSplashAd onAdShow");
                        Map<String, String> event = new HashMap<>();
                        event.put("adType", "splash");
                        event.put("hippoAdId", hippoAdsId);
                        event.put("platform", "bytedance");
                        HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_show", event);
                        if (listener != null) {
                            listener.hippoAdsShown(hippoAdsId, "splash");
                        }
                    }

                    @Override
                    public void onAdSkip() {
                        Logger.d("Bytedance splashAd skip.");
                        Map<String, String> event = new HashMap<>();
                        event.put("adType", "splash");
                        event.put("hippoAdId", hippoAdsId);
                        event.put("platform", "bytedance");
                        HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_closed", event);
                        if (listener != null) {
                            listener.hippoAdsClosed(hippoAdsId, "splash", "");
                        }
                        // Skipping and running out of time both count as a close, and both empty
                        // the container.
                        mSplashView.removeAllViews();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Logger.d("Bytedance splash timeOver.");
                        Map<String, String> event = new HashMap<>();
                        event.put("adType", "splash");
                        event.put("hippoAdId", hippoAdsId);
                        event.put("platform", "bytedance");
                        HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_closed", event);
                        if (listener != null) {
                            listener.hippoAdsClosed(hippoAdsId, "splash", "");
                        }
                        mSplashView.removeAllViews();
                    }
                });
            }
        }, timeOut);
    }

    /**
     * Places the banner rendered for this placementId at the top or bottom of mRootView. It does
     * nothing unless a banner has rendered for this placementId. The activity and listener
     * parameters are not used.
     */
    @Override
    public void showBanner(Activity activity, final String hippoAdsId, final String placementId, BannerPosition position, final IAdsListener listener) {
        // Returns silently unless all four conditions hold: there is a root view, the static map
        // exists, this instance has a rendered view, and the placement is still stored.
        if (mRootView == null || sLoadedTTBannerAd == null || mBannerViews.get(placementId) == null || !sLoadedTTBannerAd.containsKey(placementId)) {
            Logger.w("Bytedance showBanner mRootView is null?" + (mRootView == null) + ", sLoadedTTBannerAd is null?" + (sLoadedTTBannerAd == null) + ", mBannerView is null?" + (mBannerViews.get(placementId) == null));
            return;
        }
        Logger.d("Bytedance showBanner. ");
        // Clearing first means only one banner is shown at a time, whatever placement was there
        // before.
        mRootView.removeAllViews();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only TOP places the banner at the top. Any other value, null included, puts it at the
        // bottom.
        if (BannerPosition.TOP.equals(position)) {
            layoutParams.gravity = Gravity.TOP;
            layoutParams.setMargins(0, 0, 0, 0);
        } else {
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.setMargins(0, 0, 0, 0);
        }
        mRootView.addView(mBannerViews.get(placementId), layoutParams);
        mRootView.setVisibility(View.VISIBLE);
        Logger.d("Bytedance showBanner success");
    }

    @Override
    public void hideBanner() {
        if (mRootView != null) {
            Logger.d("Bytedance hideBanner. ");
            // Only the views are removed. The ad stays in sLoadedTTBannerAd and in mBannerViews,
            // so showBanner can show it again without a new load.
            mRootView.removeAllViews();
        }
    }

    @Override
    public void showInterstitial(Activity activity, final String hippoAdsId, final String placementId, final IAdsListener listener) {
        // Returns silently with no listener call when no interstitial is stored for this
        // placement.
        if (sLoadedTTInteractionAd == null || !sLoadedTTInteractionAd.containsKey(placementId)) {
            return;
        }
        Logger.d("Bytedance showInterstitial. ");
        // The listener is attached before showInteractionAd, so onAdShow, and with it the entry
        // removal, is captured.
        sLoadedTTInteractionAd.get(placementId).setAdInteractionListener(new TTInteractionAd.AdInteractionListener() {
            @Override
            public void onAdClicked() {
                Logger.v("Bytedance showInterstitial onAdClicked");
                Map<String, String> event = new HashMap<>();
                event.put("adType", "interstitial");
                event.put("hippoAdId", hippoAdsId);
                event.put("platform", "bytedance");
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_clicked", event);
                if (listener != null) {
                    listener.hippoAdsClicked(hippoAdsId, "interstitial");
                }
            }

            @Override
            public void onAdShow() {
                Logger.v("Bytedance showInterstitial onAdShow");
                Map<String, String> event = new HashMap<>();
                event.put("adType", "interstitial");
                event.put("hippoAdId", hippoAdsId);
                event.put("platform", "bytedance");
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_show", event);
                // Removing the entry on show makes isLoaded false and stops a second show call
                // from reusing the ad.
                sLoadedTTInteractionAd.remove(placementId);
                if (listener != null) {
                    listener.hippoAdsShown(hippoAdsId, "interstitial");
                }
            }

            @Override
            public void onAdDismiss() {
                Logger.v("Bytedance showInterstitial onAdDismiss");
                Map<String, String> event = new HashMap<>();
                event.put("adType", "interstitial");
                event.put("hippoAdId", hippoAdsId);
                event.put("platform", "bytedance");
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_closed", event);
                if (listener != null) {
                    listener.hippoAdsClosed(hippoAdsId, "interstitial", "");
                }
                // Dismissal starts the next load with the same listener, so a loaded callback
                // follows each close.
                loadInterstitial(hippoAdsId, placementId, listener);
            }
        });
        sLoadedTTInteractionAd.get(placementId).showInteractionAd(activity);
    }

    @Override
    public void showRewardVideo(Activity activity, final String hippoAdsId, final String placementId, final IAdsListener listener) {
        // Returns silently when no reward ad is stored for this placement.
        if (sLoadedTTRewardVideoAd == null || !sLoadedTTRewardVideoAd.containsKey(placementId)) {
            return;
        }

        Logger.d("Bytedance showRewardVideo. ");
        sLoadedTTRewardVideoAd.get(placementId).setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

            @Override
            public void onAdShow() {
                Logger.v("Bytedance showRewardVideo onAdShow");
                Map<String, String> event = new HashMap<>();
                event.put("adType", "rewardVideo");
                event.put("platform", "bytedance");
                event.put("hippoAdId", hippoAdsId);
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_show", event);

                // The entry is removed on show, and loading the next ad waits until onAdClose.
                sLoadedTTRewardVideoAd.remove(placementId);

                if (listener != null) {
                    listener.hippoAdsShown(hippoAdsId, "rewardVideo");
                }
            }

            @Override
            public void onAdVideoBarClick() {
                Logger.v("Bytedance showRewardVideo onAdVideoBarClick");
                Map<String, String> event = new HashMap<>();
                event.put("adType", "rewardVideo");
                event.put("platform", "bytedance");
                event.put("hippoAdId", hippoAdsId);
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_clicked", event);
                if (listener != null) {
                    listener.hippoAdsClicked(hippoAdsId, "rewardVideo");
                }
            }

            @Override
            public void onAdClose() {
                Logger.v("Bytedance showRewardVideo onAdClose");
                Map<String, String> event = new HashMap<>();
                event.put("adType", "rewardVideo");
                event.put("platform", "bytedance");
                event.put("hippoAdId", hippoAdsId);
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_closed", event);
                if (listener != null) {
                    // Passes the saved media-extra JSON for this placement, or "" when none has
                    // been saved.
                    listener.hippoAdsClosed(hippoAdsId, "rewardVideo", getExtraJsonByPlacementId(placementId));
                }
                loadRewardVideo(hippoAdsId, placementId, listener);
            }

            @Override
            public void onVideoComplete() {
                Logger.v("Bytedance showRewardVideo onVideoComplete");
                // Without verification, completion is reported here with an empty string. With
                // verification it stays silent, and onRewardVerify reports instead.
                if (listener != null && !ConstantConfig.shouldVerifyRewarded) {
                    listener.hippoAdsVideoComplete(hippoAdsId, "rewardVideo", "");
                }
            }

            @Override
            public void onVideoError() {
                // Only logs: the listener gets no error call, and no reload is started here.
                Logger.e("Bytedance showRewardVideo onVideoError");
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                Logger.v("Bytedance showRewardVideo onRewardVerify");
                // In verification mode the listener is called only when verification passed.
                if (listener != null && ConstantConfig.shouldVerifyRewarded && rewardVerify) {
                    listener.hippoAdsVideoComplete(hippoAdsId, "rewardVideo", getExtraJsonByPlacementId(placementId));
                }
            }

            @Override
            public void onSkippedVideo() {

            }
        });
        sLoadedTTRewardVideoAd.get(placementId).showRewardVideoAd(activity);
    }

    /**
     * Returns "" when no JSON has been saved for this placement.
     */
    private String getExtraJsonByPlacementId(String placementId) {
        if (sMediaExtraJsons != null && sMediaExtraJsons.containsKey(placementId)) {
            return sMediaExtraJsons.get(placementId);
        }
        return "";
    }

    @Override
    public void showFullScreenVideo(Activity activity, final String hippoAdsId, final String placementId, final IAdsListener listener) {
        if (sLoadedTTFullScreenVideoAd == null || !sLoadedTTFullScreenVideoAd.containsKey(placementId)) {
            return;
        }

        Logger.d("Bytedance showFullScreenVideo. ");
        // Same pattern as the reward ad: the listener is attached, then the ad is shown, then the
        // entry is removed in onAdShow.
        sLoadedTTFullScreenVideoAd.get(placementId).setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

            @Override
            public void onAdShow() {
                Logger.v("Bytedance showFullScreenVideo onAdShow");
                Map<String, String> event = new HashMap<>();
                event.put("adType", "fullScreenVideo");
                event.put("hippoAdId", hippoAdsId);
                event.put("platform", "bytedance");
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_show", event);

                sLoadedTTFullScreenVideoAd.remove(placementId);
                if (listener != null) {
                    listener.hippoAdsShown(hippoAdsId, "fullScreenVideo");
                }
            }

            @Override
            public void onAdVideoBarClick() {
                Logger.v("Bytedance showFullScreenVideo onAdVideoBarClick");
                Map<String, String> event = new HashMap<>();
                event.put("adType", "fullScreenVideo");
                event.put("hippoAdId", hippoAdsId);
                event.put("platform", "bytedance");
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_clicked", event);
                if (listener != null) {
                    listener.hippoAdsClicked(hippoAdsId, "fullScreenVideo");
                }
            }

            @Override
            public void onAdClose() {
                Logger.v("Bytedance showFullScreenVideo onAdClose");
                Map<String, String> event = new HashMap<>();
                event.put("adType", "fullScreenVideo");
                event.put("hippoAdId", hippoAdsId);
                event.put("platform", "bytedance");
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_closed", event);
                if (listener != null) {
                    listener.hippoAdsClosed(hippoAdsId, "fullScreenVideo", "");
                }
                // Closing starts the next full-screen load with the same listener.
                loadFullScreenVideo(hippoAdsId, placementId, listener);
            }

            @Override
            public void onVideoComplete() {
                Logger.v("Bytedance showFullScreenVideo onVideoComplete");
                // Full-screen completion is always reported with an empty string, whatever the
                // verification setting.
                if (listener != null) {
                    listener.hippoAdsVideoComplete(hippoAdsId, "fullScreenVideo", "");
                }
            }

            @Override
            public void onSkippedVideo() {
                Logger.v("Bytedance showFullScreenVideo onSkippedVideo");
            }
        });
        sLoadedTTFullScreenVideoAd.get(placementId).showFullScreenVideoAd(activity);
    }

    /**
     * Creates the native express container the first time and moves it inside the decor view.
     * x and y are applied unchanged as left and top margins.
     */
    @Override
    public void setNativeExpressPosition(String placementId, int x, int y, final IAdsListener listener) {
        Logger.d("setNativeExpressPosition mExpressView: " + mExpressView + " , " + "mExpressViewGroup: " + mExpressViewGroup);
        Logger.d("BaseAds set nativeExpressPosition sContext is null:" + (sContext == null));
        // A non-Activity context has no window, so the method returns before it touches any view.
        if (!(sContext instanceof Activity)) {
            Logger.e("BaseAds set nativeExpressPosition failed: Context is not Activity");
            return;
        }
        Activity activity = (Activity) sContext;
        // The decor view is taken once and reused on every later call.
        if (mExpressViewGroup == null) {
            mExpressViewGroup = (ViewGroup) activity.getWindow().getDecorView();
        }
        // The first call creates the container at the bottom and hides it until
        // showNativeExpressAd makes it visible.
        if (mExpressView == null) {
            mExpressView = new CardView(activity);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM;
            mExpressViewGroup.addView(mExpressView, layoutParams);
            mExpressView.setVisibility(View.INVISIBLE);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Logger.i("BaseAds set nativeExpressPosition. x: " + x + " , " + "y: " + y);
        layoutParams.setMargins(x, y, 0, 0);
        // Removing and adding the view again applies the new margins. With x=20 and y=100 the
        // container gets a left margin of 20 px and a top margin of 100 px. These params set no
        // gravity, unlike the first ones.
        mExpressViewGroup.removeView(mExpressView);
        if (mExpressView != null) {
            mExpressViewGroup.addView(mExpressView, layoutParams);
        }
    }

    /**
     * Set by showNativeExpressAd. hideNativeExpressAd uses them to decide what to report and what
     * to reload.
     */
    private String nativeExpressHippoAdsId;
    private String nativeExpressPlacementId;
    /**
     * Replaced only when showNativeExpressAd receives a non-null listener, so it keeps the last
     * listener that was not null.
     */
    private IAdsListener nativeExpressListener;

    @Override
    public void hideNativeExpressAd() {
        // The container is cleared first, even when no ad has been shown yet.
        if (mExpressView != null) {
            mExpressView.removeAllViews();
        }
        // Until an ad has been shown, nothing is reported or reloaded.
        if (nativeExpressHippoAdsId == null || nativeExpressPlacementId == null) {
            Logger.e("placementId: " + nativeExpressPlacementId);
            return;
        }
        // showNativeExpressAd removes the entry, so a hide right after a show takes the
        // close-and-reload branch. A hide after that reload has stored a new ad only logs.
        if (sLoadedTTNativeExpressAd != null && sLoadedTTNativeExpressAd.containsKey(nativeExpressPlacementId)) {
            Logger.i("hide NativeExpressAd sLoadedTTNativeExpressAd: " + sLoadedTTNativeExpressAd);
        } else {
            Logger.v("Bytedance showNativeExpressAd onAdClose");
            Map<String, String> event = new HashMap<>();
            event.put("adType", "nativeExpressAd");
            event.put("platform", "bytedance");
            event.put("hippoAdId", nativeExpressHippoAdsId);
            HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_closed", event);
            if (nativeExpressListener != null) {
                nativeExpressListener.hippoAdsClosed(nativeExpressHippoAdsId, "nativeExpressAd", "");
            }
            Logger.d("Bytedance nativeExpressAds without fills. sLoadedTTNativeExpressAd: " + sLoadedTTNativeExpressAd);
            // The reload uses the remembered ids and the base-class nativeWidth, nativeHeight and
            // nativeStyle in place of the original arguments.
            loadNativeExpressAd(nativeExpressHippoAdsId, nativeExpressPlacementId, nativeWidth, nativeHeight, nativeStyle, nativeExpressListener);
            Logger.d("Bytedance hideNativeExpress. ");
            Logger.d("Bytedance hideNativeExpress success");
        }
    }

    /**
     * Moves the rendered view for the placement into mExpressView. The ad is consumed: its entry
     * and its view are removed, so showing it again needs a new load.
     */
    @Override
    public void showNativeExpressAd(Activity activity, final String hippoAdsId, final String placementId, final IAdsListener listener) {
        Logger.i("Bytedance showNativeExpressAd. placementId:" + placementId + ", hippoAdsId: " + hippoAdsId);
        // The listener is remembered before the checks, so hideNativeExpressAd can still report to
        // it even when this call returns early.
        if (listener != null) {
            nativeExpressListener = listener;
        }
        if (sLoadedNativeExpressAdView == null) {
            Logger.e("showNativeExpressAd failed. Please load nativeExpressAds first.");
            return;
        }
        // The container exists only after setNativeExpressPosition or other base-class code
        // creates it. Without it, or without both a stored ad and a rendered view, the method logs
        // and returns.
        if (mExpressView == null || placementId == null || sLoadedTTNativeExpressAd == null
                || sLoadedNativeExpressAdView.get(placementId) == null
                || !sLoadedTTNativeExpressAd.containsKey(placementId)) {
            Logger.w("Bytedance showNativeExpressAd mExpressView is null?" + (mExpressView == null) + ", sLoadedTTNativeExpressAd is null?" + (sLoadedTTNativeExpressAd == null) +
                    ", mNativeExpressView is null?" + (sLoadedNativeExpressAdView.get(placementId) == null));
            return;
        }
        Logger.d("Bytedance showNativeExpressAd. ");
        mExpressView.removeAllViews();
        mExpressView.addView(sLoadedNativeExpressAdView.get(placementId));
        mExpressView.setVisibility(View.VISIBLE);
        // Recorded only after the view is in place, so hideNativeExpressAd acts on the ad that was
        // actually displayed.
        nativeExpressHippoAdsId = hippoAdsId;
        nativeExpressPlacementId = placementId;
        Logger.d("mExpressView: " + mExpressView);

        if (placementId != null) {
            sLoadedTTNativeExpressAd.remove(placementId);
            // Only this placement's view is dropped; other placements stay ready to show.
            sLoadedNativeExpressAdView.remove(placementId);
        }
        Logger.d("Bytedance showNativeExpressAd success");
    }

    @Override
    public boolean isLoaded(String placementId) {
        // Returns true if any ad type has an entry for the placementId. It does not say which type
        // is ready.
        return (sLoadedTTInteractionAd != null && sLoadedTTInteractionAd.containsKey(placementId)) ||
                (sLoadedTTRewardVideoAd != null && sLoadedTTRewardVideoAd.containsKey(placementId)) ||
                (sLoadedTTFullScreenVideoAd != null && sLoadedTTFullScreenVideoAd.containsKey(placementId)) ||
                (sLoadedTTBannerAd != null && sLoadedTTBannerAd.containsKey(placementId)) ||
                (sLoadedTTNativeExpressAd != null && sLoadedTTNativeExpressAd.containsKey(placementId));
    }

    private static int getAppAdOrientation() {
        // Returns 2 in landscape. It returns 1 for every other orientation, and also when the
        // context, its resources or its configuration is null.
        return (sContext != null && sContext.getResources() != null && sContext.getResources().getConfiguration() != null && sContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? 2 : 1;
    }
}
