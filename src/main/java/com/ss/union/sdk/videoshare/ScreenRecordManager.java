package com.ss.union.sdk.videoshare;

import android.app.Activity;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Message;

import com.ss.union.gamecommon.util.GameUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.UIUtils;
import com.ss.union.gamecommon.util.WeakHandler;
import com.ss.union.sdk.videoshare.callback.ScreenRecordCallback;
import com.ss.union.sdk.videoshare.result.ScreenRecordResult;

/**
 * 屏幕录制分享管理
 */

public class ScreenRecordManager implements WeakHandler.IHandler {

    protected com.ss.union.login.sdk.helper.EventLogger sdkLogger;
    public static final SdkFlavor DEFAULT_FLAVOR = SdkFlavor.LIGHT;

    private Activity activity;
    private WeakHandler weakHandler;
    private Handler workHandler;
    private ScreenRecordResult result;
    private ScreenRecordCallback callback;

    public WeakHandler getWeakHandler() {
        return weakHandler;
    }

    // 上报日志
    private void reportError(int errno) {
        String failMsg = "screen_record_error";
        sdkLogger.logEventWithCode(activity, "screen_record", failMsg, errno);
    }

    // 通知回调
    private void notifyFail(final ScreenRecordResult result) {
        weakHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(result);
                UIUtils.displayToast(activity, result.getErrMsg());
                reportError(result.getErrNo());
                release();
            }
        });
    }

    // 交给工作Handler开始录制
    void startRecording(MediaProjection mediaProjection) {
        long availableSize = GameUtils.getExternalAvailableMemSize();
        // 可用空间不足，取消录制
        if (availableSize <= 10) {
            result.setErrno(-2006);
            notifyFail(result);
            return;
        }
        Message message = workHandler.obtainMessage(102);
        message.obj = mediaProjection;
        workHandler.sendMessage(message);
    }

    //注销
    public void release() {
        Logger.d("SR_Manager", "release");
        activity = null;
        callback = null;
        weakHandler.removeCallbacksAndMessages(null);
        workHandler.removeCallbacksAndMessages(null);
        VideoShareManager.getInstance().clearScreenRecordManager();
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            // 这里是通过Fragment发过来的Handler异常，回调到游戏
            case 1001: {
                ScreenRecordResult result = (ScreenRecordResult) msg.obj;
                notifyFail(result);
                break;
            }
        }
    }

    public enum SdkFlavor {
        LIGHT,
        UNION
    }
}
