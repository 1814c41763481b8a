package com.galvera.Galvera.communication.upload;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.galvera.Galvera.account.AccountManager;
import com.galvera.Galvera.communication.http.ApiClient;
import com.galvera.Galvera.trimming.MediaTrackType;
import com.galvera.Galvera.trimming.TrimmingCallback;

/**
 * Runs once the track file is ready and builds the intent for UploadService from the item's
 * current state.
 */
final class ServiceStarter implements TrimmingCallback {
    final UploadService.UploadCallback callback;
    final UploadItem item;
    final Activity activity;

    ServiceStarter(UploadService.UploadCallback paramUploadCallback, UploadItem paramUploadItem, Activity paramActivity) {
        this.callback = paramUploadCallback;
        this.item = paramUploadItem;
        this.activity = paramActivity;
    }

    @Override
    public final void onError(MediaTrackType paramMediaTrackType, Exception paramException) {
        this.callback.onError(paramException);
    }

    @Override
    public final void onFileReady(MediaTrackType paramMediaTrackType, String paramString) {
        Intent localIntent = new Intent(this.activity.getBaseContext(), UploadService.class);
        // The token is added only when logged in; otherwise the service sends "Bearer null".
        if (AccountManager.isLoggedIn()) {
            localIntent.putExtra("access_token", AccountManager.getSession().accessToken);
        }
        localIntent.putExtra("id", this.item.session.recording.id);
        localIntent.putExtra("target", ApiClient.getUrl(this.item.getUploadPath()));
        localIntent.putExtra("file", paramString);
        // The Handler binds to the calling thread's looper, so callbacks come back on that thread.
        localIntent.putExtra("result_receiver", new UploadService.ProgressReceiver(new Handler(), this.item, this.callback));
        localIntent.putExtra("bytes_total", this.item.bytesTotal);
        localIntent.putExtra("bytes_completed", this.item.bytesCompleted);
        // The service maps this status to the same header choice as UploadItem.resumeUpload.
        localIntent.putExtra("status", this.item.status.name());
        localIntent.putExtra("item_Identifier", this.item.fileType.identifier);
        this.activity.startService(localIntent);
    }
}
