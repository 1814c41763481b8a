/*
 * Acts as a static facade that reads a JSON ad configuration through AdsModel, either from a local
 * file or over the network, then starts the analytics, ad and game platforms it lists and routes
 * each ad request to the matching platform object. init must run first, because it fills the
 * static config lists and the sAdPlatformInstances map that the ad methods read; until sAds is
 * set, those methods log and return early. An ad call finds the config entry by its HippoAds id,
 * walks that entry's units in order, and hands each chosen unit's platform-specific id to the
 * BaseAds object stored under that unit's platform type. Most calls also send a custom event
 * through HippoReport. The recording and sharing calls are thin wrappers around the Galvera
 * recorder class and DouYinShare.
 */
package com.sydedex.ads.api;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.account.open.aweme.api.TTOpenApi;
import com.bytedance.sdk.account.open.aweme.impl.TTOpenApiFactory;
import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.IGalveraListener;
import com.sydedex.ads.bean.AdPlatformInfo;
import com.sydedex.ads.bean.AdsInfo;
import com.sydedex.ads.bean.AnalyticPlatformInfo;
import com.sydedex.ads.bean.AndroidAdsConfig;
import com.sydedex.ads.bean.BannerPosition;
import com.sydedex.ads.bean.GameInfo;
import com.sydedex.ads.bean.HPShareHandler;
import com.sydedex.ads.bean.InitSdkStatus;
import com.sydedex.ads.bean.ShareContentInfo;
import com.sydedex.ads.bean.SharePlatform;
import com.sydedex.ads.bean.ShareType;
import com.sydedex.ads.listener.IAdsListener;
import com.sydedex.ads.listener.IHippoSDKInitListener;
import com.sydedex.ads.listener.IRecordListener;
import com.sydedex.ads.listener.IRequestJsonConfigListener;
import com.sydedex.ads.model.AdsModel;
import com.sydedex.ads.platform.ByteDanceAds;
import com.sydedex.ads.platform.DouYinShare;
import com.sydedex.ads.platform.HippoRemoteAnalytics;
import com.sydedex.ads.platform.KsAnalytics;
import com.sydedex.ads.platform.KuaishouAds;
import com.sydedex.ads.platform.RecloudAnalytics;
import com.sydedex.ads.platform.SSGame;
import com.sydedex.ads.platform.TTAnalytics;
import com.sydedex.ads.platform.UmengAnalytics;
import com.sydedex.ads.platform.XiaoMiAds;
import com.sydedex.ads.platform.base.BaseAds;
import com.sydedex.ads.style.NativeExpressStyle;
import com.sydedex.ads.utils.JsonUtil;
import com.sydedex.ads.utils.Logger;
import com.sydedex.ads.utils.PhoneScreenSizeUtil;
import com.sydedex.remoteanalytics.analytics.HippoConfigAnalytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A class used to access the Hippo Ads SDK
 */
public class HippoAdSdk {

    /**
     * Context given to init. Every event report and UI-thread post uses it, and the banner, native
     * express and position calls only act when it is an Activity, because they cast it to post
     * work.
     */
    private static Context sContext;
    /**
     * Ad entries from the parsed config, each pairing a HippoAds id with an ordered list of
     * platform units. Null until config parsing succeeds, and while null every ad method returns
     * early (isLoaded returns false).
     */
    private static List<AdsInfo> sAds;
    /**
     * Analytics platform entries from the config, read once by initAnalyticsPlatform during init.
     */
    private static List<AnalyticPlatformInfo> sAnalytics;
    /**
     * Ad network entries from the config. initAdsPlatform creates one BaseAds object for each
     * enabled entry whose type it recognises.
     */
    private static List<AdPlatformInfo> sAdPlatforms;
    /**
     * Game platform entries from the config. Only enabled "ssgame" entries are acted on.
     */
    private static List<GameInfo> sGames;
    /**
     * Created on the first DOUYIN share and reused for every later share.
     */
    private static DouYinShare sDouYinShare;
    /**
     * Platform objects keyed by the literal type strings "bytedance", "xiaomi" and "kuaishou". A
     * unit's getPlatformType value is the lookup key, so it must match one of these strings
     * exactly or the unit is never served. ConcurrentHashMap does not accept null keys, so a
     * lookup with a null platform type throws a NullPointerException instead of returning null.
     */
    private static Map<String, BaseAds> sAdPlatformInstances;
    /**
     * The single listener told when init finishes. init, setHippoSDKInitListener and
     * checkSDKInited all overwrite it, so only the most recently registered listener is called.
     */
    private static IHippoSDKInitListener sInitListener;
    /**
     * Passed to every platform load and show call at the moment the call is made, so it is null
     * for calls made before setAdsListener.
     */
    private static IAdsListener sAdsListener;
    /**
     * Set to INITIALIZING when init starts, then to SUCCESS or FAILURE. checkSDKInited reads it to
     * decide whether to answer at once or to wait.
     */
    private static InitSdkStatus sInitSdkStatus = InitSdkStatus.UNINIT;
    /**
     * Platform type of the last banner that showBannerAds handed to a platform, so that hideBanner
     * reaches the same platform object.
     */
    private static String sShownBannerPlatform;
    /**
     * Platform type used by the last successful showNativeExpressAd, read by hideNativeExpressAd
     * for the same purpose.
     */
    private static String sShownNativeExpressPlatform;

    /**
     * Must be called before init, because init reads the flag once to choose between the local
     * file and the network request. Nothing in this class clears the flag again.
     */
    public static void setJsonConfigFromLocal() {
        ConstantConfig.isGetJsonConfigFromLocal = true;
    }

    /**
     * Replaces any listener set earlier, including one passed to init. A listener set after init
     * has finished is never called for that init.
     */
    public static void setHippoSDKInitListener(IHippoSDKInitListener initListener) {
        sInitListener = initListener;
    }

    /**
     * If init has already succeeded, the listener is called immediately. After a failure it gets
     * code 500 with "unknown", not the original error. While the status is UNINIT or INITIALIZING
     * it becomes the single pending listener, and a later init call replaces it with init's own
     * argument.
     */
    public static void checkSDKInited(IHippoSDKInitListener initListener) {
        if (initListener != null) {
            if (sInitSdkStatus.equals(InitSdkStatus.SUCCESS)) {
                initListener.onSuccess();
            } else if (sInitSdkStatus.equals(InitSdkStatus.FAILURE)) {
                initListener.onFailure(500, "unknown");
            } else {
                setHippoSDKInitListener(initListener);
            }
        }
    }

    /**
     * Stored globally in ConstantConfig. This class does not pass it to any platform directly.
     */
    public static void setUserId(String userId) {
        ConstantConfig.userId = userId;
    }

    /**
     * Only turns the flag on. Nothing in this class turns it back off.
     */
    public static void setShouldVerifyRewarded() {
        ConstantConfig.shouldVerifyRewarded = true;
    }

    /**
     * The status becomes INITIALIZING before any config is read, so checkSDKInited defers its
     * listener while a network request is pending. Both branches end in initPlatformInfo, which
     * fails unless context is an Activity.
     */
    public static void init(final Context context, final IHippoSDKInitListener initListener) {
        sInitSdkStatus = InitSdkStatus.INITIALIZING;
        sContext = context;
        sInitListener = initListener;

        // The local config is read synchronously on the calling thread. The network path finishes
        // later, inside the callback.
        if (ConstantConfig.isGetJsonConfigFromLocal) {
            //Read multiAds config from local file
            Logger.d("HippoAdSdk init getJsonConfigFromLocal:isGetJsonConfigFromLocal is true!");
            String jsonConfig = AdsModel.getJsonConfigFromLocal(context);
            initPlatformInfo(context, jsonConfig, initListener);
        } else {
            Logger.i("hippo_sdk_version_name:1.2.5, hippo_sdk_version_code:25");
            AdsModel.getJsonConfigFromNetwork(context, new IRequestJsonConfigListener() {
                @Override
                public void onSuccess(String jsonConfig) {
                    initPlatformInfo(context, jsonConfig, initListener);
                }

                @Override
                public void onFailure(int errCode, String errMessage) {
                    // Uses the sInitListener field rather than the captured argument, so a
                    // listener registered through checkSDKInited while the request was pending is
                    // the one that gets the error code and message.
                    sInitSdkStatus = InitSdkStatus.FAILURE;
                    Log.e("hippo_sdk", "Hippo config parse failed, errCode:" + errCode + ", errMessage:" + errMessage);
                    if (sInitListener != null) {
                        sInitListener.onFailure(errCode, errMessage);
                    }
                }
            });
        }
    }

    /**
     * Parses the JSON text into AndroidAdsConfig. A null result fails init with code 500.
     * Otherwise the four lists are stored and platform setup is scheduled, which needs an
     * Activity. The initListener parameter is not read; completion goes through the sInitListener
     * field.
     */
    private static void initPlatformInfo(Context context, String jsonConfig, IHippoSDKInitListener initListener) {
        AndroidAdsConfig androidAdsConfig = AdsModel.getJsonConfig(jsonConfig);
        if (androidAdsConfig == null) {
            Log.e("hippo_sdk", "jsonConfig is null !");
            sInitSdkStatus = InitSdkStatus.FAILURE;
            if (sInitListener != null) {
                sInitListener.onFailure(500, "jsonConfig is null");
            }
        } else {
            Logger.i("hippo_sdk_jsonConfig_version:" + AdsModel.HippoSDKConfigVersion);
            Logger.d("Hippo config parse sucess!");
            // The lists are stored before the UI-thread post because the three platform init
            // methods read these fields, not the parsed config object.
            sAds = androidAdsConfig.getAds();
            sAnalytics = androidAdsConfig.getAnalytics();
            sAdPlatforms = androidAdsConfig.getPlatform();
            sGames = androidAdsConfig.getGames();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // Setup is posted to the Activity's UI thread, so init can return before platforms
                // exist. Callers should wait for onSuccess or use checkSDKInited before loading
                // ads.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Analytics go first, so their reporters are already in
                        // HippoReport.sAnalytics when initAdsPlatform sends its
                        // hp_sdk_ad_platform_init and hp_sdk_int events.
                        initAnalyticsPlatform(context);
                        initAdsPlatform(context);
                        initGamePlatform(context);
                        // The status becomes SUCCESS only after all three steps return, so if any
                        // of them throws, the status stays INITIALIZING and no listener is called.
                        sInitSdkStatus = InitSdkStatus.SUCCESS;
                        if (sInitListener != null) {
                            sInitListener.onSuccess();
                        }
                    }
                });
            } else {
                // A context that is not an Activity fails init here, before any platform is
                // created, because later UI-thread posts cast sContext to Activity.
                Log.e("hippo_sdk", "HippoAdSdk init failed: Context is not Activity");
                sInitSdkStatus = InitSdkStatus.FAILURE;
                if (sInitListener != null) {
                    sInitListener.onFailure(500, "Context is not Activity");
                }
            }
        }
    }

    /**
     * Starts each enabled "ssgame" entry with its three app ids. The SSGame object is not kept
     * after init returns.
     */
    private static void initGamePlatform(Context context) {
        if (sGames == null) {
            Log.e("hippo_sdk", "HippoAdSdk initGamePlatform sGames is null");
            return;
        }
        for (int i = 0; i < sGames.size(); i++) {
            GameInfo gameInfo = sGames.get(i);
            // The type comparison is exact and case-sensitive, and null entries are skipped before
            // any getter is called.
            if (gameInfo != null && "ssgame".equals(gameInfo.getPlatformtype()) && gameInfo.isEnable()) {
                SSGame ssGame = new SSGame();
                ssGame.init(context, gameInfo.getAppId(),gameInfo.getShareAppId(),gameInfo.getAdAppId());
            }
        }
    }

    /**
     * Creates one reporter per enabled entry of a known type and registers it in
     * HippoReport.sAnalytics, where later sendCustomEvent calls can reach it.
     */
    private static void initAnalyticsPlatform(Context context) {
        if (sAnalytics == null) {
            Log.e("hippo_sdk", "HippoAdSdk initAnalyticsPlatform sAnalytics is null");
            return;
        }

        for (int i = 0; i < sAnalytics.size(); i++) {
            AnalyticPlatformInfo analyticsPlatform = sAnalytics.get(i);
            // Null and disabled entries are skipped. Entries with an unknown type fall through
            // every branch and are ignored without a log line.
            if (analyticsPlatform == null || !analyticsPlatform.isEnable()) {
                continue;
            }
            String channel = analyticsPlatform.getChannel();
            // For "tttracker", an empty or null channel is replaced by "jrtt". For example, a
            // channel of "" initialises with "jrtt", while "store1" is passed on unchanged. Both
            // branches add the reporter to HippoReport before calling its init.
            if ("tttracker".equals(analyticsPlatform.getPlatformType())) {
                TTAnalytics ttAnalytics = new TTAnalytics();
                if (TextUtils.isEmpty(channel)) {
                    HippoReport.sAnalytics.add(ttAnalytics);
                    ttAnalytics.init(context, analyticsPlatform.getAppId(), analyticsPlatform.getAppName(),
                        "jrtt");
                } else {
                    HippoReport.sAnalytics.add(ttAnalytics);
                    ttAnalytics.init(context, analyticsPlatform.getAppId(), analyticsPlatform.getAppName(),
                        channel);
                }
            } else if ("umeng".equals(analyticsPlatform.getPlatformType())) {
                // Unlike "tttracker", the remaining types pass the channel through unchanged, even
                // when it is null or empty.
                UmengAnalytics umengAnalytics = new UmengAnalytics();
                HippoReport.sAnalytics.add(umengAnalytics);
                umengAnalytics.init(context, analyticsPlatform.getAppId(), analyticsPlatform.getAppName(), channel);
            } else if ("hippoanalytics".equals(analyticsPlatform.getPlatformType())) {
                // Logger.isDebug is read at this point, so openDebugLog must be called before init
                // to enable this reporter's debug log.
                if (Logger.isDebug) {
                    HippoConfigAnalytics.openDebugLog();
                }
                HippoRemoteAnalytics hippoAnalytics = new HippoRemoteAnalytics();
                HippoReport.sAnalytics.add(hippoAnalytics);
                // This type receives the entry's appSecret where the others receive appName.
                hippoAnalytics.init(context, analyticsPlatform.getAppId(), analyticsPlatform.getAppSecret(), channel);
            } else if ("kuaishou".equals(analyticsPlatform.getPlatformType())) {
                KsAnalytics ksAnalytics = new KsAnalytics();
                HippoReport.sAnalytics.add(ksAnalytics);
                ksAnalytics.init(context, analyticsPlatform.getAppId(), analyticsPlatform.getAppName(), channel);
            } else if ("recloud".equals(analyticsPlatform.getPlatformType())) {
                RecloudAnalytics recloudAnalytics = new RecloudAnalytics();
                HippoReport.sAnalytics.add(recloudAnalytics);
                recloudAnalytics.init(context, analyticsPlatform.getAppId(), analyticsPlatform.getAppName(), channel);
            }
        }
    }

    /**
     * Builds sAdPlatformInstances from the enabled ad network entries, sending one
     * hp_sdk_ad_platform_init event per platform started and then one overall hp_sdk_int event.
     */
    private static void initAdsPlatform(Context context) {
        if (sAdPlatforms == null) {
            Log.e("hippo_sdk", "HippoAdSdk initAdsPlatform sAdPlatforms is null");
            // With no platform list, a failed hp_sdk_int event is sent and no platform object is
            // created, so every later ad lookup finds nothing.
            sendAdsInitResult(context, "failed", "AdPlatforms config is null");
            return;
        }
        // The map is created once and kept across repeated init calls. A second init puts a fresh
        // object under the same key, replacing the old one.
        if (sAdPlatformInstances == null) {
            sAdPlatformInstances = new ConcurrentHashMap<>();
        }
        for (int i = 0; i < sAdPlatforms.size(); i++) {
            AdPlatformInfo adPlatformInfo = sAdPlatforms.get(i);
            if (adPlatformInfo == null || !adPlatformInfo.isEnable()) {
                continue;
            }
            // Each recognised type is stored under its type string before its init runs. A success
            // event is sent whenever that init returns without throwing, whatever the platform
            // itself later reports.
            if ("bytedance".equals(adPlatformInfo.getPlatformType())) {
                ByteDanceAds byteDanceAds = new ByteDanceAds();
                if (byteDanceAds != null) {
                    sAdPlatformInstances.put("bytedance", byteDanceAds);
                    byteDanceAds.init(context, adPlatformInfo.getAppId(), adPlatformInfo.getSecret(), adPlatformInfo.getAppName());
                    Map<String, String> params = new HashMap<>();
                    params.put("platform", "bytedance");
                    params.put("status", "success");
                    HippoReport.sendCustomEvent(context, "hp_sdk_ad_platform_init", params);
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("platform", "bytedance");
                    params.put("status", "failed");
                    params.put("message", "ByteDanceAds is null");
                    HippoReport.sendCustomEvent(context, "hp_sdk_ad_platform_init", params);
                    Log.e("hippo_sdk", "HippoAdSdk initAdsPlatform failed: sByteDanceAds is null!");
                }
            } else if ("xiaomi".equals(adPlatformInfo.getPlatformType())) {
                XiaoMiAds xiaoMiAds = new XiaoMiAds();
                if (xiaoMiAds != null) {
                    sAdPlatformInstances.put("xiaomi", xiaoMiAds);
                    xiaoMiAds.init(context, adPlatformInfo.getAppId(), adPlatformInfo.getSecret(), adPlatformInfo.getAppName());
                    Map<String, String> params = new HashMap<>();
                    params.put("platform", "xiaomi");
                    params.put("status", "success");
                    HippoReport.sendCustomEvent(context, "hp_sdk_ad_platform_init", params);
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("platform", "xiaomi");
                    params.put("status", "failed");
                    params.put("message", "XiaoMiAds is null");
                    HippoReport.sendCustomEvent(context, "hp_sdk_ad_platform_init", params);
                    Log.e("hippo_sdk", "HippoAdSdk initAdsPlatform failed: sXiaoMiAds is null!");
                }
            } else if ("kuaishou".equals(adPlatformInfo.getPlatformType())) {
                KuaishouAds kuaishouAds = new KuaishouAds();
                if (kuaishouAds != null) {
                    sAdPlatformInstances.put("kuaishou", kuaishouAds);
                    kuaishouAds.init(context, adPlatformInfo.getAppId(), adPlatformInfo.getSecret(), adPlatformInfo.getAppName());
                    Map<String, String> params = new HashMap<>();
                    params.put("platform", "kuaishou");
                    params.put("status", "success");
                    HippoReport.sendCustomEvent(context, "hp_sdk_ad_platform_init", params);
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("platform", "kuaishou");
                    params.put("status", "failed");
                    params.put("message", "KuaishouAds is null");
                    HippoReport.sendCustomEvent(context, "hp_sdk_ad_platform_init", params);
                    Log.e("hippo_sdk", "HippoAdSdk initAdsPlatform failed: sKuaishouAds is null!");
                }
            }
        }
        // Success is reported after the loop however many platforms were started, including none
        // when every entry is disabled or of an unknown type.
        sendAdsInitResult(context, "success", null);
    }

    /**
     * Builds the hp_sdk_int event. The message key is added only when the message is non-empty, so
     * the success call carries just the status.
     */
    private static void sendAdsInitResult(Context context, String status, String message) {
        Map<String, String> params = new HashMap<>();
        params.put("status", status);
        if (!TextUtils.isEmpty(message)) {
            params.put("message", message);
        }
        HippoReport.sendCustomEvent(context, "hp_sdk_int", params);
    }

    /**
     * Each ad method reads the field when it is called, so changing the listener does not affect
     * calls already handed to a platform.
     */
    public static void setAdsListener(IAdsListener adsListener) {
        sAdsListener = adsListener;
    }

    /**
     * load banner ad by the adsId defined in HippoAds
     *
     * @param hippoAdsId the Ad id defined in HippoAds
     */
    public static void loadBannerAds(final String hippoAdsId) {
        // Derives a banner size and delegates to the three-argument overload. Only the first
        // enabled unit of an enabled matching entry is used. On the UI thread the width defaults
        // to 640 and the height to 57. On API 23 and above the width becomes the screen width from
        // PhoneScreenSizeUtil, and a unit height above 0 replaces 57. For example, a unit height
        // of 0 gives 57, and a height of 90 gives 90.
        if (sAds == null || TextUtils.isEmpty(hippoAdsId)) {
            Log.e("hippo_sdk", "HippoAdSdk loadBannerAds sAds is null!");
            return;
        }
        for (int i = 0; i < sAds.size(); i++) {
            AdsInfo ad = sAds.get(i);
            if (hippoAdsId.equals(ad.getAdUnitId()) && ad.isEnable()) {
                List<AdsInfo.AdBean> adBeans = ad.getAdUnits();
                for (int j = 0; j < adBeans.size(); j++) {
                    final AdsInfo.AdBean adBean = adBeans.get(j);
                    // The method returns right after posting, even if no platform object exists
                    // for this unit. That check runs later inside the runnable, so later units are
                    // never tried as a fallback.
                    if (adBean.isEnable() && sContext instanceof Activity) {
                        ((Activity) (sContext)).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (sAdPlatformInstances != null && sAdPlatformInstances.get(adBean.getPlatformType()) != null) {
                                    int width = 640;
                                    int height = 57;
                                    PhoneScreenSizeUtil phoneScreenSizeUtil = new PhoneScreenSizeUtil();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        phoneScreenSizeUtil.screenSize(sContext);
                                        width = phoneScreenSizeUtil.getWidth();
                                    }
                                    if (adBean.getHeight() > 0) {
                                        height = adBean.getHeight();
                                    }
                                    Logger.i("width: " + width + "  height: " + height);
                                    // The overload repeats the lookup and posts to the UI thread
                                    // again, so the platform's loadBanner runs on a later turn of
                                    // the UI loop. The hp_sdk_ad_toload event is sent there, not
                                    // here.
                                    loadBannerAds(hippoAdsId, width, height);
                                }
                            }
                        });
                        return;
                    }
                }
            }
        }
    }

    /**
     * load banner ad by the adsId defined in HippoAds
     *
     * @param hippoAdsId the Ad id defined in HippoAds
     */
    public static void loadBannerAds(final String hippoAdsId, final int width, final int height) {
        // The load event is sent before validation, so it is recorded even when the config is
        // missing or the id is empty.
        Map<String, String> params = new HashMap<>();
        params.put("adType", "banner");
        params.put("hippoAdId", hippoAdsId);
        HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_toload", params);
        if (sAds == null || TextUtils.isEmpty(hippoAdsId)) {
            Log.e("hippo_sdk", "HippoAdSdk loadBannerAds sAds is null!");
            return;
        }
        for (int i = 0; i < sAds.size(); i++) {
            AdsInfo ad = sAds.get(i);
            if (hippoAdsId.equals(ad.getAdUnitId()) && ad.isEnable()) {
                List<AdsInfo.AdBean> adBeans = ad.getAdUnits();
                for (int j = 0; j < adBeans.size(); j++) {
                    final AdsInfo.AdBean adBean = adBeans.get(j);
                    // Only the first enabled unit is posted. If sContext is not an Activity,
                    // nothing is posted and the loops run to the end without any platform call.
                    if (adBean.isEnable() && sContext instanceof Activity) {
                        ((Activity) (sContext)).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (sAdPlatformInstances != null && sAdPlatformInstances.get(adBean.getPlatformType()) != null) {
                                    sAdPlatformInstances.get(adBean.getPlatformType()).loadBanner(hippoAdsId, adBean.getPlatformAdUnitId(), width, height, sAdsListener);
                                }
                            }
                        });
                        return;
                    }
                }
            }
        }
    }

    /**
     * load interstitial ad by the adsId defined in HippoAds
     *
     * @param hippoAdsId the Ad id defined in HippoAds
     */
    public static void loadInterstitialAds(final String hippoAdsId) {
        // Unlike the banner path, every enabled unit of every enabled matching entry is asked to
        // load, on the calling thread. Several platforms may therefore hold an interstitial at
        // once, and showInterstitialAds later picks whichever reports loaded first.
        Map<String, String> params = new HashMap<>();
        params.put("adType", "interstitial");
        params.put("hippoAdId", hippoAdsId);
        HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_toload", params);
        if (sAds == null || TextUtils.isEmpty(hippoAdsId)) {
            Log.e("hippo_sdk", "HippoAdSdk loadInterstitialAds sAds is null!");
            return;
        }
        for (int i = 0; i < sAds.size(); i++) {
            AdsInfo ad = sAds.get(i);
            if (hippoAdsId.equals(ad.getAdUnitId()) && ad.isEnable()) {
                List<AdsInfo.AdBean> adBeans = ad.getAdUnits();
                for (int j = 0; j < adBeans.size(); j++) {
                    AdsInfo.AdBean adBean = adBeans.get(j);
                    if (adBean.isEnable()) {
                        if (sAdPlatformInstances != null && sAdPlatformInstances.get(adBean.getPlatformType()) != null) {
                            sAdPlatformInstances.get(adBean.getPlatformType()).loadInterstitial(hippoAdsId, adBean.getPlatformAdUnitId(), sAdsListener);
                        }
                    }
                }
            }
        }
    }

    /**
     * show banner ad by the adsId defined in HippoAds
     *
     * @param activity   the Activity to show Ad
     * @param hippoAdsId the Ad id defined in HippoAds
     * @param position  banner ad position
     */
    public static void showBannerAds(Activity activity, String hippoAdsId, BannerPosition position) {
        // Matches entries by id without checking the entry's own enable flag. The first enabled
        // unit whose platform object exists is shown on the calling thread, and its type is
        // recorded for hideBanner.
        Map<String, String> params = new HashMap<>();
        params.put("adType", "banner");
        params.put("hippoAdId", hippoAdsId);
        HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_toshow", params);
        if (sAds == null || TextUtils.isEmpty(hippoAdsId)) {
            Log.e("hippo_sdk", "HippoAdSdk showBannerAds sAds is null!");
            return;
        }
        for (int i = 0; i < sAds.size(); i++) {
            AdsInfo ad = sAds.get(i);
            if (hippoAdsId.equals(ad.getAdUnitId())) {
                List<AdsInfo.AdBean> adBeans = ad.getAdUnits();
                for (int j = 0; j < adBeans.size(); j++) {
                    AdsInfo.AdBean adBean = adBeans.get(j);
                    if (adBean.isEnable()) {
                        if (sAdPlatformInstances != null && sAdPlatformInstances.get(adBean.getPlatformType()) != null) {
                            sShownBannerPlatform = adBean.getPlatformType();
                            sAdPlatformInstances.get(adBean.getPlatformType()).showBanner(activity, hippoAdsId, adBean.getPlatformAdUnitId(), position, sAdsListener);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * hide banner ad that is shown
     */
    public static void hideBanner() {
        // Does nothing until some showBannerAds call has reached a platform. The recorded type is
        // never cleared here, so repeated calls keep targeting the same platform.
        if (sAdPlatformInstances != null && sShownBannerPlatform != null && sAdPlatformInstances.get(sShownBannerPlatform) != null) {
            sAdPlatformInstances.get(sShownBannerPlatform).hideBanner();
        }
    }

    /**
     * load native express ad by the adsId defined in HippoAds
     *
     * @param hippoAdsId the Ad id defined in HippoAds
     */
    public static void loadNativeExpressAd(final String hippoAdsId, final int width, final int height, final NativeExpressStyle style) {
        // Like the three-argument banner load: the event is sent first, then only the first
        // enabled unit's platform is asked to load, on the UI thread, with the caller's size and
        // style.
        Map<String, String> params = new HashMap<>();
        params.put("adType", "nativeExpress");
        params.put("hippoAdId", hippoAdsId);
        HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_toload", params);
        if (sAds == null || TextUtils.isEmpty(hippoAdsId)) {
            Log.e("hippo_sdk", "HippoAdSdk loadNativeExpressAds sAds is null!");
            return;
        }
        for (int i = 0; i < sAds.size(); i++) {
            AdsInfo ad = sAds.get(i);
            if (hippoAdsId.equals(ad.getAdUnitId()) && ad.isEnable()) {
                List<AdsInfo.AdBean> adBeans = ad.getAdUnits();
                for (int j = 0; j < adBeans.size(); j++) {
                    final AdsInfo.AdBean adBean = adBeans.get(j);
                    if (adBean.isEnable() && sContext instanceof Activity) {
                        ((Activity) (sContext)).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (sAdPlatformInstances != null && sAdPlatformInstances.get(adBean.getPlatformType()) != null) {
                                    sAdPlatformInstances.get(adBean.getPlatformType()).loadNativeExpressAd(hippoAdsId, adBean.getPlatformAdUnitId(), width, height, style, sAdsListener);
                                }
                            }
                        });
                        return;
                    }
                }
            }
        }
    }

    /**
     * Picks the unit the same way loadNativeExpressAd does, the first enabled unit of the matching
     * enabled entry, so with an unchanged config it reaches the platform that loaded the ad. No
     * event is sent.
     */
    public static void setNativeExpressPosition(final String hippoAdsId, final int x, final int y) {
        if (sAds == null || TextUtils.isEmpty(hippoAdsId)) {
            Log.e("hippo_sdk", "HippoAdSdk setNativeExpressPosition sAds is null!");
            return;
        }
        for (int i = 0; i < sAds.size(); i++) {
            AdsInfo ad = sAds.get(i);
            if (hippoAdsId.equals(ad.getAdUnitId()) && ad.isEnable()) {
                List<AdsInfo.AdBean> adBeans = ad.getAdUnits();
                for (int j = 0; j < adBeans.size(); j++) {
                    final AdsInfo.AdBean adBean = adBeans.get(j);
                    if (adBean.isEnable() && sContext instanceof Activity) {
                        ((Activity) (sContext)).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (sAdPlatformInstances != null && sAdPlatformInstances.get(adBean.getPlatformType()) != null) {
                                    sAdPlatformInstances.get(adBean.getPlatformType()).setNativeExpressPosition(hippoAdsId, x, y, sAdsListener);
                                }
                            }
                        });
                        return;
                    }
                }
            }
        }
    }

    /**
     * hide native express ad that is shown
     */
    public static void hideNativeExpressAd() {
        // Targets the platform recorded by the last successful showNativeExpressAd and does
        // nothing before one.
        if (sAdPlatformInstances != null && sShownNativeExpressPlatform != null && sAdPlatformInstances.get(sShownNativeExpressPlatform) != null) {
            sAdPlatformInstances.get(sShownNativeExpressPlatform).hideNativeExpressAd();
        }
    }

    /**
     * show native express ad by the adsId defined in HippoAds
     *
     * @param hippoAdsId the Ad id defined in HippoAds
     * @param activity       the Activity to show Ad
     */
    public static void showNativeExpressAd(final String hippoAdsId, Activity activity) {
        // Same selection as showBannerAds: the entry's enable flag is ignored, the first enabled
        // unit with a platform object is shown, and its type is stored for hideNativeExpressAd.
        Map<String, String> params = new HashMap<>();
        params.put("adType", "nativeExpress");
        params.put("hippoAdId", hippoAdsId);
        HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_toshow", params);
        if (sAds == null || TextUtils.isEmpty(hippoAdsId)) {
            Log.e("hippo_sdk", "HippoAdSdk showNativeExpressAds sAds is null!");
            return;
        }
        for (int i = 0; i < sAds.size(); i++) {
            AdsInfo ad = sAds.get(i);
            if (hippoAdsId.equals(ad.getAdUnitId())) {
                List<AdsInfo.AdBean> adBeans = ad.getAdUnits();
                for (int j = 0; j < adBeans.size(); j++) {
                    AdsInfo.AdBean adBean = adBeans.get(j);
                    if (adBean.isEnable()) {
                        if (sAdPlatformInstances != null && sAdPlatformInstances.get(adBean.getPlatformType()) != null) {
                            sShownNativeExpressPlatform = adBean.getPlatformType();
                            sAdPlatformInstances.get(adBean.getPlatformType()).showNativeExpressAd(activity, hippoAdsId, adBean.getPlatformAdUnitId(), sAdsListener);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * show interstitial ad by the adsId defined in HippoAds
     *
     * @param hippoAdsId the Ad id defined in HippoAds
     * @param activity       the Activity to show Ad
     */
    public static void showInterstitialAds(String hippoAdsId, Activity activity) {
        // Neither the entry nor the unit enable flags are checked here; availability is decided
        // only by each platform's isLoaded for the unit id. If nothing is loaded, only the toshow
        // event is sent.
        Map<String, String> params = new HashMap<>();
        params.put("adType", "interstitial");
        params.put("hippoAdId", hippoAdsId);
        HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_toshow", params);
        if (sAds == null || TextUtils.isEmpty(hippoAdsId)) {
            Log.e("hippo_sdk", "HippoAdSdk showInterstitialAds sAds is null!");
            return;
        }
        for (int i = 0; i < sAds.size(); i++) {
            AdsInfo ad = sAds.get(i);
            if (hippoAdsId.equals(ad.getAdUnitId())) {
                List<AdsInfo.AdBean> adBeans = ad.getAdUnits();
                for (int j = 0; j < adBeans.size(); j++) {
                    AdsInfo.AdBean adBean = adBeans.get(j);
                    // The first unit whose platform reports the ad as loaded is asked to show.
                    if (sAdPlatformInstances != null && sAdPlatformInstances.get(adBean.getPlatformType()) != null &&
                            sAdPlatformInstances.get(adBean.getPlatformType()).isLoaded(adBean.getPlatformAdUnitId())) {
                        sAdPlatformInstances.get(adBean.getPlatformType()).showInterstitial(activity, hippoAdsId, adBean.getPlatformAdUnitId(), sAdsListener);
                        return;
                    }
                }
            }
        }
    }

    /**
     * load reward video ad by the adsId defined in HippoAds
     *
     * @param hippoAdsId the Ad id defined in HippoAds
     */
    public static void loadRewardVideoAds(String hippoAdsId) {
        // Every enabled unit of the matching enabled entries is asked to load on the calling
        // thread, so the show call can use whichever platform finishes first.
        Map<String, String> params = new HashMap<>();
        params.put("adType", "rewardVideo");
        params.put("hippoAdId", hippoAdsId);
        HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_toload", params);
        if (sAds == null || TextUtils.isEmpty(hippoAdsId)) {
            Log.e("hippo_sdk", "HippoAdSdk loadRewardVideoAds sAds is null!");
            return;
        }
        for (int i = 0; i < sAds.size(); i++) {
            AdsInfo ad = sAds.get(i);
            if (hippoAdsId.equals(ad.getAdUnitId()) && ad.isEnable()) {
                List<AdsInfo.AdBean> adBeans = ad.getAdUnits();
                for (int j = 0; j < adBeans.size(); j++) {
                    AdsInfo.AdBean adBean = adBeans.get(j);
                    if (adBean.isEnable()) {
                        if (sAdPlatformInstances != null && sAdPlatformInstances.get(adBean.getPlatformType()) != null) {
                            sAdPlatformInstances.get(adBean.getPlatformType()).loadRewardVideo(hippoAdsId, adBean.getPlatformAdUnitId(), sAdsListener);
                        }
                    }
                }
            }
        }
    }

    /**
     * show reward video ad by the adsId defined in HippoAds
     *
     * @param hippoAdsId the Ad id defined in HippoAds
     * @param activity       the Activity to show Ad
     */
    public static void showRewardVideoAds(String hippoAdsId, Activity activity) {
        // Shows the first unit, in list order, whose platform reports it loaded. Enable flags are
        // not consulted, and when no unit is ready the call ends silently after the toshow event.
        Map<String, String> params = new HashMap<>();
        params.put("adType", "rewardVideo");
        params.put("hippoAdId", hippoAdsId);
        HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_toshow", params);
        if (sAds == null || TextUtils.isEmpty(hippoAdsId)) {
            Log.e("hippo_sdk", "HippoAdSdk showRewardVideoAds sAds is null!");
            return;
        }
        for (int i = 0; i < sAds.size(); i++) {
            AdsInfo ad = sAds.get(i);
            if (hippoAdsId.equals(ad.getAdUnitId())) {
                List<AdsInfo.AdBean> adBeans = ad.getAdUnits();
                for (int j = 0; j < adBeans.size(); j++) {
                    AdsInfo.AdBean adBean = adBeans.get(j);
                    if (sAdPlatformInstances != null && sAdPlatformInstances.get(adBean.getPlatformType()) != null &&
                            sAdPlatformInstances.get(adBean.getPlatformType()).isLoaded(adBean.getPlatformAdUnitId())) {
                        Logger.d("HippoAdSdk showRewardVideoAds");
                        sAdPlatformInstances.get(adBean.getPlatformType()).showRewardVideo(activity, hippoAdsId, adBean.getPlatformAdUnitId(), sAdsListener);
                        return;
                    }
                }
            }
        }
    }

    /**
     * load full screen video ad by the adsId defined in HippoAds
     *
     * @param hippoAdsId the Ad id defined in HippoAds
     */
    public static void loadFullScreenVideoAds(String hippoAdsId) {
        // Loads on every enabled unit of the matching enabled entries, the same fan-out as
        // interstitial and reward video loads.
        Map<String, String> params = new HashMap<>();
        params.put("adType", "fullScreenVideo");
        params.put("hippoAdId", hippoAdsId);
        HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_toload", params);
        if (sAds == null || TextUtils.isEmpty(hippoAdsId)) {
            Log.e("hippo_sdk", "HippoAdSdk loadFullScreenVideoAds sAds is null!");
            return;
        }
        for (int i = 0; i < sAds.size(); i++) {
            AdsInfo ad = sAds.get(i);
            if (hippoAdsId.equals(ad.getAdUnitId()) && ad.isEnable()) {
                List<AdsInfo.AdBean> adBeans = ad.getAdUnits();
                for (int j = 0; j < adBeans.size(); j++) {
                    AdsInfo.AdBean adBean = adBeans.get(j);
                    if (adBean.isEnable()) {
                        if (sAdPlatformInstances != null && sAdPlatformInstances.get(adBean.getPlatformType()) != null) {
                            sAdPlatformInstances.get(adBean.getPlatformType()).loadFullScreenVideo(hippoAdsId, adBean.getPlatformAdUnitId(), sAdsListener);
                        }
                    }
                }
            }
        }
    }

    /**
     * show full screen video ad by the adsId defined in HippoAds
     *
     * @param hippoAdsId the Ad id defined in HippoAds
     * @param activity       the Activity to show Ad
     */
    public static void showFullScreenVideoAds(String hippoAdsId, Activity activity) {
        // Shows on the first unit whose platform reports it loaded. If none is ready, nothing is
        // shown and only the event is sent.
        Map<String, String> params = new HashMap<>();
        params.put("adType", "fullScreenVideo");
        params.put("hippoAdId", hippoAdsId);
        HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_toshow", params);
        if (sAds == null || TextUtils.isEmpty(hippoAdsId)) {
            Log.e("hippo_sdk", "HippoAdSdk showFullScreenVideoAds sAds is null!");
            return;
        }
        for (int i = 0; i < sAds.size(); i++) {
            AdsInfo ad = sAds.get(i);
            if (hippoAdsId.equals(ad.getAdUnitId())) {
                List<AdsInfo.AdBean> adBeans = ad.getAdUnits();
                for (int j = 0; j < adBeans.size(); j++) {
                    AdsInfo.AdBean adBean = adBeans.get(j);
                    if (sAdPlatformInstances != null && sAdPlatformInstances.get(adBean.getPlatformType()) != null &&
                            sAdPlatformInstances.get(adBean.getPlatformType()).isLoaded(adBean.getPlatformAdUnitId())) {
                        sAdPlatformInstances.get(adBean.getPlatformType()).showFullScreenVideo(activity, hippoAdsId, adBean.getPlatformAdUnitId(), sAdsListener);
                        return;
                    }
                }
            }
        }
    }

    /**
     * load splash ad by the adsId defined in HippoAds
     *
     * @param hippoAdsId the Ad id defined in HippoAds
     */
    public static void loadAndShowSplashAd(String hippoAdsId) {
        // Every enabled unit receives loadAndShowSplashAd with its own configured timeout, so with
        // two enabled units two platforms are each asked to load and show.
        Map<String, String> params = new HashMap<>();
        params.put("adType", "splash");
        params.put("hippoAdId", hippoAdsId);
        HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_toload", params);
        if (sAds == null || TextUtils.isEmpty(hippoAdsId)) {
            Log.e("hippo_sdk", "HippoAdSdk loadSplashAds sAds is null!");
            return;
        }
        for (int i = 0; i < sAds.size(); i++) {
            AdsInfo ad = sAds.get(i);
            if (hippoAdsId.equals(ad.getAdUnitId()) && ad.isEnable()) {
                List<AdsInfo.AdBean> adBeans = ad.getAdUnits();
                for (int j = 0; j < adBeans.size(); j++) {
                    AdsInfo.AdBean adBean = adBeans.get(j);
                    if (adBean.isEnable()) {
                        if (sAdPlatformInstances != null && sAdPlatformInstances.get(adBean.getPlatformType()) != null) {
                            sAdPlatformInstances.get(adBean.getPlatformType()).loadAndShowSplashAd(hippoAdsId, adBean.getPlatformAdUnitId(),adBean.getTimeout(), sAdsListener);
                        }
                    }
                }
            }
        }
    }

    /**
     * check if ad is loaded
     *
     * @param hippoAdsId the Ad id defined in HippoAds
     */
    public static boolean isLoaded(String hippoAdsId) {
        // Returns true at the first unit whose platform reports it loaded, ignoring enable flags.
        // Each call sends one hp_sdk_ad_check event with "true" or "false". For example, with
        // units on two platforms where only the second has loaded, both are checked and the result
        // is true.
        if (sAds == null || TextUtils.isEmpty(hippoAdsId)) {
            Log.e("hippo_sdk", "HippoAdSdk isLoaded sAds is null!");
            sendIsLoadResult(hippoAdsId, "false");
            return false;
        }
        for (int i = 0; i < sAds.size(); i++) {
            AdsInfo ad = sAds.get(i);
            if (hippoAdsId.equals(ad.getAdUnitId())) {
                List<AdsInfo.AdBean> adBeans = ad.getAdUnits();
                for (int j = 0; j < adBeans.size(); j++) {
                    AdsInfo.AdBean adBean = adBeans.get(j);
                    if (sAdPlatformInstances != null && sAdPlatformInstances.get(adBean.getPlatformType()) != null &&
                            sAdPlatformInstances.get(adBean.getPlatformType()).isLoaded(adBean.getPlatformAdUnitId())) {
                        sendIsLoadResult(hippoAdsId, "true");
                        Logger.v("HippoAdSdk isLoaded: true");
                        return true;
                    }
                }
            }
        }
        sendIsLoadResult(hippoAdsId, "false");
        return false;
    }

    /**
     * The loaded state is reported as the strings "true" or "false", not as a boolean.
     */
    private static void sendIsLoadResult(String hippoAdsId, String isLoaded) {
        Map<String, String> params = new HashMap<>();
        params.put("hippoAdId", hippoAdsId);
        params.put("isLoaded", isLoaded);
        HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_check", params);
    }

    /**
     * call in onResume Activity lifecycle
     *
     * @param context the necessary param
     */
    public static void onAppResume(Context context) {
        // Only forwards to HippoReport. The host must call it from each Activity's onResume so the
        // reporters see the lifecycle.
        HippoReport.onAppResume(context);
        Logger.d("HippoAdSdk onAppResume");
    }

    /**
     * call in onPause Activity lifecycle
     *
     * @param context the necessary param
     */
    public static void onAppPause(Context context) {
        // Forwards the pause to HippoReport and should be paired with onAppResume in the host
        // Activity.
        HippoReport.onAppPause(context);
        Logger.d("HippoAdSdk onAppPause");
    }

    public static void openDebugLog() {
        // Also affects the "hippoanalytics" reporter, but only when set before init runs.
        Logger.isDebug = true;
    }

    /**
     * Only DOUYIN is handled; any other platform returns without notifying the handler. An
     * exception from creating or using DouYinShare is logged and swallowed, so the handler is not
     * told about it by this method.
     */
    public static void share(Activity activity, SharePlatform platform, ShareType type, ShareContentInfo contentInfo, HPShareHandler handler){
        try {
            if(SharePlatform.DOUYIN.equals(platform)){
                if(sDouYinShare == null){
                    sDouYinShare = new DouYinShare();
                }
                sDouYinShare.share(activity,type,contentInfo,handler);
            }
        } catch (Exception e){
            Log.e("hippo_sdk", "share error :" + e.getMessage());
        }
    }

    /**
     * Registers a Galvera listener whose callbacks each log and then forward to the caller's
     * listener when it is non-null. The caller's listener is captured here, so changing it needs
     * another initRecorder call.
     */
    public static void initRecorder(Activity activity, IRecordListener listener){
        Logger.d("Hippo Recorder initRecorder");
        Galvera.initGalvera(new IGalveraListener() {
            @Override
            public void onGalveraShown() {
                Logger.d("initRecorder: onGalveraShown");
                if(listener != null){
                    listener.onGalveraShown();
                }
            }

            @Override
            public void onGalveraHidden() {
                Logger.d("initRecorder: onGalveraHidden");
                if(listener != null){
                    listener.onGalveraHidden();
                }
            }

            @Override
            public void onGalveraReadyForRecording(int resultCode) {
                Logger.d("initRecorder: onGalveraReadyForRecording" + " resultCode:"+ resultCode);
                if(listener != null){
                    listener.onGalveraReadyForRecording(resultCode);
                }
            }

            @Override
            public void onGalveraRecordingStarted() {
                Logger.d("initRecorder: onGalveraRecordingStarted");
                if(listener != null){
                    listener.onGalveraRecordingStarted();
                }
            }

            @Override
            public void onGalveraRecordingStopped() {
                Logger.d("initRecorder: onGalveraRecordingStopped");
                if(listener != null){
                    listener.onGalveraRecordingStopped();
                }
            }

            @Override
            public void onGalveraThumbnailReadyAtTextureId(int textureId, int portraitMode) {
                Logger.d("initRecorder: onGalveraThumbnailReadyAtTextureId" + " textureId=" + textureId + ", portraitMode=" + portraitMode);
                if(listener != null){
                    listener.onGalveraThumbnailReadyAtTextureId(textureId,portraitMode);
                }
            }

            @Override
            public void onFileReady(String filePath) {
                Logger.d("initRecorder: onFileReady" + " filePath:" + filePath);
                if(listener != null){
                    listener.onFileReady(filePath);
                }
            }
        },activity);
    }

    public static void startRecorder(){
        Logger.d("HippoAdSdk startRecorder");
        // Assumes initRecorder has already registered the listener, which is how the caller
        // receives the recording callbacks.
        Galvera.startRecording();
    }

    public static void stopRecorder(){
        Logger.d("HippoAdSdk stopRecorder");
        // The path returned by getFilePath is discarded. Within this class, callers get a file
        // path only through the onFileReady callback.
        Galvera.stopRecording();
        Galvera.getFilePath();
    }

    public static boolean isRecordingSupported(){
        // Answers directly from the recorder class without needing init or initRecorder.
        return Galvera.isRecordingSupported();
    }

    /**
     * For DOUYIN, both conditions must hold: the app is installed and it supports sharing. Any
     * other platform, including null, yields false.
     */
    public static boolean isSupported(Context context, SharePlatform platform){
        boolean result = false;
        if(SharePlatform.DOUYIN.equals(platform)){
            TTOpenApi api = TTOpenApiFactory.create(context);
            result = api.isAppInstalled();
            result = result && api.isAppSupportShare();
        }
        return result;
    }

    public static void sendCustomEvent(String eventId){
        Logger.d("Send Umeng Event:"+ eventId);
        // Sent with no parameters through HippoReport, using sContext, so it depends on init
        // having set the context and registered the reporters.
        HippoReport.sendCustomEvent(sContext, eventId);
    }

    public static void sendCustomEvent(String eventId, String jsonMap){
        Logger.d("Send Umeng Event:"+eventId + ", jsonMap:" + jsonMap);
        // The JSON object string is turned into a parameter map by JsonUtil before being reported
        // under the given event id.
        Map<String, String> params = JsonUtil.getMapFromJson(jsonMap);
        HippoReport.sendCustomEvent(sContext, eventId,params);
    }

}
