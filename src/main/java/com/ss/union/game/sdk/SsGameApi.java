/*
 * Starts the SDK when the game launches. init builds the config from the three ids, fills the
 * shared version and resource-id lookups, installs the request signer and the app-data object,
 * then forwards activity lifecycle events to that object. douYinShare only passes its arguments on
 * to the shared share manager.
 */
package com.ss.union.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.ss.union.gamecommon.app.lifecycle.ActivityLifecycleListener;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.gamecommon.util.ResourcesId;
import com.ss.union.login.sdk.SignedLoginSdk;
import com.ss.union.sdk.article.base.SdkAppData;
import com.ss.union.sdk.common.AppContextHolder;
import com.ss.union.sdk.videoshare.VideoShareManager;
import com.ss.union.sdk.videoshare.callback.DouYinShareCallback;
import com.ss.union.sdk.videoshare.dto.DouYinShareDTO;

/**
 * The game's entry to the SDK.
 */
public class SsGameApi {
    /**
     * Starts the SDK; the Hippo SDK calls it for an enabled "ssgame" entry. shareAppId is the DouYin
     * client key that requests are signed with.
     */
    public static void init(Context context, String appId, String shareAppId, String adAppId) {
        // Everything below gets the application context, so the singletons that keep it do not
        // hold on to the activity that was passed in.
        Context app = context.getApplicationContext();
        TTGameConfig config = new TTGameConfig(appId, shareAppId, adAppId);
        // These two run first, so later version and resource-id lookups no longer return 0 or
        // null.
        GameSdk.getInstance().init(app);
        ResourcesId.inst().init(app);
        // Every request that NetworkUtils builds with common params is signed by the login SDK.
        NetworkUtils.setAppContext(new SignedLoginSdk(app, config) {
        });
        SdkAppData appData = new SdkAppData(new AppContextHolder(app));
        SdkAppData.init(appData);
        ((Application) app).registerActivityLifecycleCallbacks(new LifecycleForwarder(appData));
        // Lifecycle callbacks only report events that happen after registration. When init is
        // called from an activity, that activity's creation has already passed, so it is replayed
        // by hand.
        if (context instanceof Activity) {
            appData.onActivityCreated((Activity) context);
        }
    }

    public static void douYinShare(DouYinShareCallback callback, DouYinShareDTO dto) {
        VideoShareManager.getInstance().shareToDouYin(callback, dto);
    }

    /**
     * Adapts the platform callbacks to ActivityLifecycleListener. Only creation and resume are
     * passed on; the other events are dropped.
     */
    private static class LifecycleForwarder implements Application.ActivityLifecycleCallbacks {
        private final ActivityLifecycleListener listener;

        LifecycleForwarder(ActivityLifecycleListener listener) {
            this.listener = listener;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            listener.onActivityCreated(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            listener.onActivityResumed(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
