/*
 * Process-wide entry point for screen recording and share requests, holding at most one
 * ScreenRecordManager and one DouYinShareHelper. A recording is created here and then driven by
 * the permission flow in MobileActivity. That flow feeds the granted projection back through
 * startScreenRecord(MediaProjection) and sends errors through getScreenRecordHandler. Both helpers
 * remove themselves through clearScreenRecordManager and clearDouYinShare when their work ends.
 */
package com.ss.union.sdk.videoshare;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Looper;
import android.os.Message;

import com.ss.union.gamecommon.util.WeakHandler;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.sdk.videoshare.callback.DouYinShareCallback;
import com.ss.union.sdk.videoshare.callback.ScreenRecordCallback;
import com.ss.union.sdk.videoshare.dto.DouYinShareDTO;

/**
 * 视频分享管理
 */
public class VideoShareManager implements WeakHandler.IHandler {

    private static VideoShareManager instance;
    private WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);
    private ScreenRecordManager screenRecordManager;

    private DouYinShareHelper douYinShareHelper;

    /**
     * Created lazily; the second null check inside the lock keeps two first callers from each
     * creating an instance.
     */
    public static VideoShareManager getInstance() {
        if (instance == null) {
            synchronized (VideoShareManager.class) {
                if (instance == null) {
                    instance = new VideoShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts a screen recording for the game: MobileActivity asks for the storage permissions and
     * the capture consent, then the recording runs until stopScreenRecord; the callback hears the
     * file or the error.
     */
    public void startScreenRecord(Activity activity, ScreenRecordCallback callback) {
        // Set before the activity starts, so that the fragment in that flow finds this manager
        // when it returns a projection or an error.
        screenRecordManager = new ScreenRecordManager(activity, callback);
        Intent intent = new Intent(activity, MobileActivity.class);
        intent.putExtra(MobileActivity.BUNDLE_FLOW_TYPE, MobileActivity.FLOW_SCREEN_RECORD);
        activity.startActivity(intent);
    }

    public void stopScreenRecord() {
        // Without a current recording this does nothing.
        if (screenRecordManager != null) {
            screenRecordManager.stopRecording();
        }
    }

    // 录屏开始
    public void startScreenRecord(MediaProjection projection) {
        if (screenRecordManager != null) {
            screenRecordManager.startRecording(projection);
        } else {
            // No recording asked for it, as when the screen is opened again after the game's process ended.
            projection.stop();
        }
    }

    public synchronized void shareToDouYin(DouYinShareCallback callback, DouYinShareDTO shareDTO) {
        // The helper is built once, with the first DTO's activity as its context, and reused for
        // later shares until clearDouYinShare drops it.
        if (douYinShareHelper == null) {
            douYinShareHelper = new DouYinShareHelper(shareDTO.activity);
        }
        douYinShareHelper.share(callback, shareDTO);
    }

    // 获取录屏管理的handler
    public WeakHandler getScreenRecordHandler() {
        // The main-thread handler of the current recording, or null, in which case the fragment
        // closes without reporting.
        if (screenRecordManager != null) {
            return screenRecordManager.getWeakHandler();
        } else {
            return null;
        }
    }

    // 清除录屏管理
    void clearScreenRecordManager() {
        // Called from ScreenRecordManager.release, so a later startScreenRecord(MediaProjection)
        // without a new recording stops the projection.
        screenRecordManager = null;
    }

    public DouYinShareCallback getDouYinCallback() {
        if ( douYinShareHelper == null ) {
            return null;
        }
        return douYinShareHelper.getCallback();
    }

    public DouYinShareDTO getDouYinShareDTO() {
        if ( douYinShareHelper == null ) {
            return null;
        }
        return douYinShareHelper.getShareDTO();
    }

    // 清除抖音分享
    public void clearDouYinShare() {
        if (douYinShareHelper != null) {
            // release undoes the helper's receiver and lifecycle registrations before the helper
            // is dropped.
            douYinShareHelper.release();
            douYinShareHelper = null;
        }
    }

    @Override
    public void handleMsg(Message msg) {

    }
}
