/*
 * Receives the access-token reply for OAuthActivity. A failure ends the screen with result 1 and
 * the exception message under "error"; a success ends it with result 2 and the response JSON text
 * under "data".
 */
package com.galvera.Galvera.view.auth;

import android.os.Bundle;

import com.galvera.Galvera.communication.http.ObjectResponseHandler;

import org.json.JSONObject;

final class OAuthCallback implements ObjectResponseHandler {
    final OAuthActivity activity;

    OAuthCallback(OAuthActivity activity) {
        this.activity = activity;
    }

    public final void onProgress(long progress) {
    }

    public final void onError(Exception e) {
        e.printStackTrace();
        Bundle bundle = new Bundle();
        bundle.putString("error", e.getMessage());
        this.activity.sendResult(1, bundle);
    }

    public final void onSuccess(Object result) {
        JSONObject jsonResponse = (JSONObject) result;
        Bundle bundle = new Bundle();
        bundle.putString("data", jsonResponse.toString());
        this.activity.sendResult(2, bundle);
        return;
    }
}
