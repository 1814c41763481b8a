/*
 * Bridges a track-file request to the upload service. When the item's file is ready, it packs the
 * item's state into an intent and starts UploadService from the activity. A failure to produce the
 * file is passed straight to the upload callback.
 */
package com.galvera.Galvera.communication.upload;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.galvera.Galvera.account.AccountManager;
import com.galvera.Galvera.communication.http.ApiClient;
import com.galvera.Galvera.trimming.MediaTrackType;
import com.galvera.Galvera.trimming.TrimmingCallback;

final class ServiceStarter implements TrimmingCallback {
    final UploadService.UploadCallback callback;
    final UploadItem item;
    final Activity activity;

    ServiceStarter(UploadService.UploadCallback callback, UploadItem item, Activity activity) {
        this.callback = callback;
        this.item = item;
        this.activity = activity;
    }

    @Override
    public final void onError(MediaTrackType type, Exception exception) {
        this.callback.onError(exception);
    }

    @Override
    public final void onFileReady(MediaTrackType type, String path) {
        Intent intent = new Intent(this.activity.getBaseContext(), UploadService.class);
        if (AccountManager.isLoggedIn()) {
            // Without a login no access_token extra is put, so the service reads null for it.
            intent.putExtra("access_token", AccountManager.getSession().accessToken);
        }
        intent.putExtra("id", this.item.session.recording.id);
        intent.putExtra("target", ApiClient.getUrl(this.item.getUploadPath()));
        intent.putExtra("file", path);
        // new Handler() binds to the looper of the thread running onFileReady, so the service's
        // results reach the callback on that thread.
        intent.putExtra("result_receiver", new UploadService.ProgressReceiver(new Handler(), this.item, this.callback));
        intent.putExtra("bytes_total", this.item.bytesTotal);
        intent.putExtra("bytes_completed", this.item.bytesCompleted);
        // Sent by name so the service can rebuild it with Status.valueOf.
        intent.putExtra("status", this.item.status.name());
        intent.putExtra("item_Identifier", this.item.fileType.identifier);
        this.activity.startService(intent);
    }
}
