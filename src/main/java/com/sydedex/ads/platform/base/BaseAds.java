/*
 * Every field is per instance except sContext, which is static and so is one context shared by
 * every platform subclass. loadBanner and loadAndShowSplashAd each create their container only
 * while it is still null, and only when sContext is an Activity; otherwise mRootView or
 * mSplashView stays null. loadNativeExpressAd only records the size and style, without loading
 * anything. Every other ad operation is left to each platform.
 */
package com.sydedex.ads.platform.base;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sydedex.ads.bean.BannerPosition;
import com.sydedex.ads.listener.IAdsListener;
import com.sydedex.ads.style.NativeExpressStyle;

/**
 * An ad platform that HippoAdSdk routes ad calls to. The base load methods make the banner and
 * splash containers over the Activity's content and keep the native express size and style;
 * platforms that override them call them first.
 */
public abstract class BaseAds {
    /**
     * Static, so all subclasses share one value; the container code uses it only when it is an
     * Activity.
     */
    protected static Context sContext;
    protected FrameLayout mRootView;
    protected FrameLayout mSplashView;
    protected FrameLayout mExpressView;
    protected ViewGroup mExpressViewGroup;
    protected int nativeWidth;
    protected int nativeHeight;
    protected NativeExpressStyle nativeStyle;

    public abstract void init(Context context, String appId, String appSecret, String appName);

    public void loadBanner(String hippoAdsId, String placementId, int width, int height, IAdsListener listener) {
        // Created once: later calls keep the same container even if sContext has since become
        // another Activity.
        if (mRootView == null && sContext instanceof Activity) {
            mRootView = addContainer((Activity) sContext);
        }
    }

    public abstract void showBanner(Activity activity, String hippoAdsId, String placementId, BannerPosition position, IAdsListener listener);

    public abstract void hideBanner();

    public void loadNativeExpressAd(String hippoAdsId, String placementId, int width, int height, NativeExpressStyle style, IAdsListener listener) {
        // Stored as given, with no check for zero or negative sizes.
        nativeWidth = width;
        nativeHeight = height;
        nativeStyle = style;
    }

    public abstract void setNativeExpressPosition(String placementId, int x, int y, IAdsListener listener);

    public abstract void showNativeExpressAd(Activity activity, String hippoAdsId, String placementId, IAdsListener listener);

    public abstract void hideNativeExpressAd();

    public abstract void loadInterstitial(String hippoAdsId, String placementId, IAdsListener listener);

    public abstract void showInterstitial(Activity activity, String hippoAdsId, String placementId, IAdsListener listener);

    public abstract void loadRewardVideo(String hippoAdsId, String placementId, IAdsListener listener);

    public abstract void showRewardVideo(Activity activity, String hippoAdsId, String placementId, IAdsListener listener);

    public abstract void loadFullScreenVideo(String hippoAdsId, String placementId, IAdsListener listener);

    public abstract void showFullScreenVideo(Activity activity, String hippoAdsId, String placementId, IAdsListener listener);

    public void loadAndShowSplashAd(String hippoAdsId, String placementId, int timeout, IAdsListener listener) {
        if (mSplashView == null && sContext instanceof Activity) {
            // A second overlay, kept apart from mRootView, so the splash and the banner each get
            // their own container.
            mSplashView = addContainer((Activity) sContext);
        }
    }

    /**
     * Each platform answers, per placement id, whether an ad is ready.
     */
    public abstract boolean isLoaded(String placementId);

    /**
     * A full-size container laid over the Activity's content; it is attached on the UI thread, so
     * it can be made from any thread.
     */
    private static FrameLayout addContainer(final Activity activity) {
        final FrameLayout container = new FrameLayout(activity);
        // addContentView needs the UI thread. runOnUiThread runs it at once on that thread and
        // posts it from any other thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.addContentView(container, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
        // Returned straight away; when called off the UI thread it may not be attached yet, so
        // code must not assume it already has a parent.
        return container;
    }
}
