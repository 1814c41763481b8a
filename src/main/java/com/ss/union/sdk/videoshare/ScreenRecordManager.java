/*
 * Records the screen of a granted MediaProjection into an MP4 file and reports the file path or an
 * error code to a ScreenRecordCallback. startRecording and stopRecording queue messages 102 and
 * 103 to a work thread. There, record sets up a MediaRecorder fed through a virtual display, and
 * finishRecording tears it down. Failures from any stage, including code 1001 sent by the
 * permission fragment to the main-thread handler, go through notifyFail. Both outcomes end in
 * release, which quits the work thread and detaches this manager from VideoShareManager.
 */
package com.ss.union.sdk.videoshare;

import android.app.Activity;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;

import com.ss.union.gamecommon.util.GameUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.UIUtils;
import com.ss.union.gamecommon.util.WeakHandler;
import com.ss.union.login.sdk.helper.EventLogger;
import com.ss.union.sdk.videoshare.callback.ScreenRecordCallback;
import com.ss.union.sdk.videoshare.result.ScreenRecordResult;

import java.io.File;

/**
 * 屏幕录制分享管理
 */

public class ScreenRecordManager implements WeakHandler.IHandler {

    protected EventLogger sdkLogger;
    public static final SdkFlavor DEFAULT_FLAVOR = SdkFlavor.LIGHT;

    private Activity activity;
    /**
     * Callbacks run on weakHandler, and the fragment sends its 1001 errors there; workHandler, on
     * its own thread, delivers 102 and 103. Both hand their messages to handleMsg.
     */
    private WeakHandler weakHandler;
    private Handler workHandler;
    private ScreenRecordResult result;
    private ScreenRecordCallback callback;
    private MediaProjection projection;
    private MediaRecorder recorder;
    private VirtualDisplay virtualDisplay;
    private File videoFile;

    /**
     * Failures and the result reach the callback on the main thread; the recorder runs on a work
     * thread.
     */
    ScreenRecordManager(Activity activity, ScreenRecordCallback callback) {
        this.activity = activity;
        this.callback = callback;
        weakHandler = new WeakHandler(Looper.getMainLooper(), this);
        HandlerThread workThread = new HandlerThread("SR_Manager");
        workThread.start();
        workHandler = new WeakHandler(workThread.getLooper(), this);
        result = new ScreenRecordResult();
        sdkLogger = new EventLogger("Light_GAME");
    }

    public WeakHandler getWeakHandler() {
        return weakHandler;
    }

    // 上报日志
    private void reportError(int errno) {
        sdkLogger.logEventWithCode(activity, "screen_record", "screen_record_error", errno);
    }

    // 通知回调
    private void notifyFail(final ScreenRecordResult result) {
        // Posted to the main thread in this order because reportError needs the activity and
        // onFail needs the callback, and release sets both to null.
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
        // Checked on the caller's thread before anything is queued; a value of 10 or less from
        // GameUtils fails with -2006, and no recording starts.
        long availableSize = GameUtils.getExternalAvailableMemSize();
        // 可用空间不足，取消录制
        if (availableSize <= 10) {
            result.setErrno(-2006);
            notifyFail(result);
            return;
        }
        // The projection rides in message 102 so that record runs on the work thread.
        Message message = workHandler.obtainMessage(102);
        message.obj = mediaProjection;
        workHandler.sendMessage(message);
    }

    void stopRecording() {
        workHandler.sendEmptyMessage(103);
    }

    // On the work thread: the projection's screen is mirrored onto the recorder's surface.
    private void record(MediaProjection mediaProjection) {
        projection = mediaProjection;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The encoder takes even sizes only.
        int width = metrics.widthPixels / 2 * 2;
        int height = metrics.heightPixels / 2 * 2;
        // Each recording gets a new file, named from the current time, in the app's external files
        // directory.
        videoFile = new File(activity.getExternalFilesDir(null), "screen_record_" + System.currentTimeMillis() + ".mp4");
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, then output format, then file, encoder and
            // size, then prepare; getSurface only gives a usable surface after prepare.
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(videoFile.getAbsolutePath());
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(width, height);
            recorder.setVideoFrameRate(30);
            // 4000000 bits per second at 30 frames per second.
            recorder.setVideoEncodingBitRate(4000000);
            recorder.prepare();
            // Android 14 asks for a callback first; a projection that the system ends ends the recording.
            mediaProjection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    finishRecording(0);
                }
            }, workHandler);
            // The virtual display renders the screen at the even size into the recorder's input
            // surface, which is the recorder's only source of frames.
            virtualDisplay = mediaProjection.createVirtualDisplay("SR_Manager", width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            recorder.start();
        } catch (Exception e) {
            Logger.e("SR_Manager", "record: " + e);
            // Any setup failure, including one before start, ends through finishRecording, where
            // the failing stop also yields -2001.
            finishRecording(-2001);
        }
    }

    // On the work thread: ends the recording and tells the callback; errno 0 hands on the file.
    private void finishRecording(int errno) {
        // A null recorder means there is nothing to finish, which makes repeat calls harmless:
        // stopping the projection below can fire onStop, and that second finishRecording(0)
        // returns here. A non-null recorder also means projection is set, because record assigns
        // projection first.
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Not started, or stopped before any frame came: the file holds no video.
            errno = -2001;
        }
        // Released even after a failed stop; virtualDisplay can still be null when setup threw
        // before it was created.
        recorder.release();
        recorder = null;
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        projection.stop();
        // A failed stop overrides the caller's errno, so a stopRecording that arrives before any
        // frame reports -2001 instead of 0.
        result.setErrno(errno);
        if (errno != 0) {
            notifyFail(result);
            return;
        }
        // Only the success path sets videoPath; the result then goes to the main thread, where
        // release follows onSuc.
        result.videoPath = videoFile.getAbsolutePath();
        weakHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuc(result);
                release();
            }
        });
    }

    //注销
    public void release() {
        // Clears both queues so that no pending 102, 103 or posted callback runs, then quits the
        // work looper; after this the manager cannot record again, and VideoShareManager forgets
        // it.
        Logger.d("SR_Manager", "release");
        activity = null;
        callback = null;
        weakHandler.removeCallbacksAndMessages(null);
        workHandler.removeCallbacksAndMessages(null);
        workHandler.getLooper().quit();
        VideoShareManager.getInstance().clearScreenRecordManager();
    }

    @Override
    public void handleMsg(Message msg) {
        // Runs on whichever thread owns the handler the message was sent through: 1001 on the main
        // thread, 102 and 103 on the work thread.
        switch (msg.what) {
            // 这里是通过Fragment发过来的Handler异常，回调到游戏
            case 1001: {
                ScreenRecordResult result = (ScreenRecordResult) msg.obj;
                notifyFail(result);
                break;
            }
            // The projection from startRecording, on the work thread
            case 102:
                record((MediaProjection) msg.obj);
                break;
            // stopRecording, on the work thread
            case 103:
                finishRecording(0);
                break;
        }
    }

    public enum SdkFlavor {
        LIGHT,
        UNION
    }
}
