/*
 * Sends a video or image share request through TTOpenApi and reports the outcome to a
 * DouYinShareCallback. share stores the callback and DTO and checks the target app and the path
 * list. It then either fails at once with an error code or hands the request to the app. Success
 * is reported later, when the stay-in broadcast registered at construction reaches
 * notifyShareSuccess, which then has VideoShareManager release this helper. Construction registers
 * the broadcast receiver and an activity lifecycle callback; both are undone when the share DTO's
 * activity is destroyed, or by release.
 */
package com.ss.union.sdk.videoshare;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.bytedance.sdk.account.open.aweme.api.TTOpenApi;
import com.bytedance.sdk.account.open.aweme.base.DYImageObject;
import com.bytedance.sdk.account.open.aweme.base.DYMediaContent;
import com.bytedance.sdk.account.open.aweme.base.DYVideoObject;
import com.bytedance.sdk.account.open.aweme.base.IMediaObject;
import com.bytedance.sdk.account.open.aweme.impl.TTOpenApiFactory;
import com.bytedance.sdk.account.open.aweme.share.Share;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.UIUtils;
import com.ss.union.login.sdk.helper.EventLogger;
import com.ss.union.sdk.videoshare.callback.DouYinShareCallback;
import com.ss.union.sdk.videoshare.dto.DouYinShareDTO;
import com.ss.union.sdk.videoshare.result.DouYinShareResult;

/*
 * 抖音分享
 */
public class DouYinShareHelper {
    protected EventLogger logger;
    /**
     * Set by each share call, read by notifyShareSuccess and the getters, and cleared by release.
     */
    private DouYinShareCallback callback;
    private DouYinShareDTO shareDTO;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private Context context;

    /**
     * Any broadcast with the stay-in action counts as a successful share; the intent's contents
     * are not read.
     */
    private BroadcastReceiver stayInDouYinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyShareSuccess();
        }
    };

    /**
     * VideoShareManager passes the share DTO's activity as context; registration happens here,
     * once per helper, not once per share call.
     */
    DouYinShareHelper(Context context){
        logger = new EventLogger("Light_GAME");
        this.context = context;
        registerLifecycleCallbacks();
    }

    // 通知分享成功
    private void notifyShareSuccess() {
        // The callback can be null here, as after release; the event is still logged either way.
        if (callback != null) {
            DouYinShareResult result = new DouYinShareResult();
            result.stayInDouYin = true;
            result.setErrno(0);
            callback.onSuc(result);
        }
        // Without a DTO the event falls back to the video name; any type other than VIDEO counts
        // as image.
        String event = "douyin_share_type_video_success";
        if ( shareDTO != null) {
            event = shareDTO.type == DouYinShareDTO.Type.VIDEO ? "douyin_share_type_video_success" : "douyin_share_type_image_success";
        }
        logger.logEvent(context, "share_douyin", event);
        // Releases the helper that VideoShareManager holds, which drops the callback and DTO, so a
        // later share builds a fresh helper with fresh registrations.
        VideoShareManager.getInstance().clearDouYinShare();
    }

    private void registerLifecycleCallbacks() {
        // 注册留在抖音的广播
        registerStayInDouYinReceiver();
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only the destruction of the activity that started the current share stops the
                // listening; other activities, or a destroy before any share, are ignored. The
                // callback and DTO stay set until release.
                if (shareDTO == null || shareDTO.activity != activity) {
                    return;
                }
                // 移除生命周期回调
                Application application = (Application) context.getApplicationContext();
                application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                // 解除注册留在抖音的广播
                unregisterStayInDouYinReceiver();
            }
        };
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Registering or unregistering can throw, for example when release unregisters a receiver
     * already removed on activity destroy; such errors are only logged.
     */
    private void registerStayInDouYinReceiver() {
        try {
            context.registerReceiver(stayInDouYinReceiver, new IntentFilter("com.aweme.opensdk.action.stay.in.dy"));
        } catch (Exception e) {
            Logger.e("share", e.getMessage());
        }
    }

    private void unregisterStayInDouYinReceiver() {
        try {
            context.unregisterReceiver(stayInDouYinReceiver);
        } catch (Exception e) {
            Logger.e("share", e.getMessage());
        }
    }

    DouYinShareDTO getShareDTO() {
        return this.shareDTO;
    }

    /**
     * Callback and DTO are stored before any check, so getCallback and getShareDTO return them
     * even after an immediate failure. The checks run in order: app missing gives -1001, share
     * unsupported gives -1002, empty path list gives -1003. Each failure shows the result's
     * message as a toast, logs the code and calls onFail.
     */
    void share(DouYinShareCallback callback, DouYinShareDTO shareDTO) {
        this.callback = callback;
        this.shareDTO = shareDTO;

        DouYinShareResult result = new DouYinShareResult();
        TTOpenApi douYinApi;
        douYinApi = TTOpenApiFactory.create(shareDTO.activity);
        if (!douYinApi.isAppInstalled()) {
            result.setErrno(-1001);
            UIUtils.displayToast(shareDTO.activity, result.getErrMsg());
            logger.logEventWithCode(shareDTO.activity.getApplicationContext(), "share_douyin_error_code", "douyin_app_un_installed", result.getErrNo());
            callback.onFail(result);
        } else if (!douYinApi.isAppSupportShare()) {
            result.setErrno(-1002);
            UIUtils.displayToast(shareDTO.activity, result.getErrMsg());
            logger.logEventWithCode(shareDTO.activity.getApplicationContext(), "share_douyin_error_code", "douyin_app_un_sup", result.getErrNo());
            callback.onFail(result);
        } else {
            if (shareDTO.pathList.isEmpty()) {
                result.setErrno(-1003);
                UIUtils.displayToast(shareDTO.activity, result.getErrMsg());
                logger.logEventWithCode(shareDTO.activity.getApplicationContext(), "share_douyin_error_code", "douyin_error_other", result.getErrNo());
                callback.onFail(result);
            } else {
                Share.Request request = new Share.Request();
                DYMediaContent content = new DYMediaContent();
                IMediaObject object;
                // VIDEO sends the paths as video files; every other type sends them as images.
                if (shareDTO.type == DouYinShareDTO.Type.VIDEO) {
                    DYVideoObject dyVideoObject = new DYVideoObject();
                    object = dyVideoObject;
                    dyVideoObject.mVideoPaths = shareDTO.pathList;
                } else {
                    DYImageObject dyImageObject = new DYImageObject();
                    object = dyImageObject;
                    dyImageObject.mImagePaths = shareDTO.pathList;
                }
                content.mMediaObject = object;
                request.mMediaContent = content;
                // mState carries the type's name with the request; callerLocalEntry names, by
                // class string, the activity given as the caller's entry.
                request.mState = shareDTO.type.getName();
                request.callerLocalEntry = "com.ss.union.sdk.videoshare.activity.BdEntryActivity";
                douYinApi.share(request);

                // 上报日志
                String event = shareDTO.type == DouYinShareDTO.Type.VIDEO ? "douyin_share_type_video" : "douyin_share_type_image";
                logger.logEvent(shareDTO.activity.getApplicationContext(), "share_douyin", event);
            }
        }
    }

    DouYinShareCallback getCallback() {
        return this.callback;
    }

    /**
     * Undoes both registrations made in the constructor and forgets the share; after the activity
     * was destroyed this repeats the unregistering, whose errors are caught and logged.
     */
    public void release() {
        ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        unregisterStayInDouYinReceiver();
        this.callback = null;
        this.shareDTO = null;
    }
}
