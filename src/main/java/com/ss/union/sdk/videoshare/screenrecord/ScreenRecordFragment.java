/*
 * Runs the permission steps of a screen recording inside MobileActivity: storage permissions
 * first, then the system's screen capture consent. A granted projection goes to
 * VideoShareManager.startScreenRecord(MediaProjection). A refusal becomes a ScreenRecordResult and
 * is sent as message 1001 to the recording's main-thread handler. Once a projection or an error
 * has been handed on, the hosting activity is finished.
 */
package com.ss.union.sdk.videoshare.screenrecord;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.union.gamecommon.fragment.BaseFragment;
import com.ss.union.gamecommon.util.BackHandlerHelper;
import com.ss.union.gamecommon.util.WeakHandler;
import com.ss.union.sdk.videoshare.VideoShareManager;
import com.ss.union.sdk.videoshare.result.ScreenRecordResult;

/**
 * 获取截屏权限
 */
public class ScreenRecordFragment extends BaseFragment implements BackHandlerHelper.FragmentBackHandler {

    private Activity activity;
    private MediaProjectionManager projectionManager;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Everything below uses activity; if the fragment has none, the flow never starts.
        activity = getActivity();
        if (activity == null) {
            return;
        }

        // If this is null, startCapture returns without asking for consent or reporting anything.
        projectionManager = (MediaProjectionManager) activity.getApplicationContext()
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        requestStoragePermission();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10 is also used for the permission request, but that result arrives through
        // onRequestPermissionsResult, not here. Anything other than code 10 with RESULT_OK, such
        // as a declined consent, reports -1004.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            // 获得录屏授权后开始录制
            MediaProjection mediaProjection = projectionManager.getMediaProjection(resultCode, data);
            // The projection is passed on before the activity finishes; if no recording is waiting
            // for it, VideoShareManager stops it.
            VideoShareManager.getInstance().startScreenRecord(mediaProjection);
            finishActivity();
        } else {
            sendError(-1004);
        }
    }

    private void requestStoragePermission() {
        //android 6.0特殊处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both
            // are granted; if one is denied the sum is -1, and both permissions are requested.
            if (writePermission + readPermission != 0) {
                activity.requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, 10);
            } else {
                startCapture();
            }
        } else {
            startCapture();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    // Called by MobileActivity, which receives the result of activity.requestPermissions.
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 10) {
            // Results follow the order of the requested array, with index 0 for write and index 1
            // for read; both must be granted.
            if (grantResults != null && grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // 用户允许该权限
                startCapture();
            } else {
                // 用户拒绝这个权限
                sendError(-2003);
            }
        }
    }

    // 发送错误的信息
    private void sendError(int errNo) {
        // On the manager's main-thread handler, case 1001 calls notifyFail, which informs the game
        // and releases the recording.
        WeakHandler handler = VideoShareManager.getInstance().getScreenRecordHandler();
        if ( handler == null ) {
            finishActivity();
            return;
        }
        ScreenRecordResult result = new ScreenRecordResult();
        result.setErrno(errNo);
        Message message = handler.obtainMessage(1001);
        message.obj = result;
        handler.sendMessage(message);
        finishActivity();
    }

    // 申请截屏权限
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startCapture() {
        if (projectionManager == null) {
            return;
        }
        Intent captureIntent = projectionManager.createScreenCaptureIntent();
        PackageManager packageManager = activity.getPackageManager();
        // Without an activity that can show the consent screen, the flow fails with -2001.
        if (packageManager.resolveActivity(captureIntent, PackageManager.MATCH_DEFAULT_ONLY) != null){
            startActivityForResult(captureIntent, 10);
        }else {
            sendError(-2001);
        }
    }

    /**
     * 关闭该Activity。
     */
    private void finishActivity() {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
