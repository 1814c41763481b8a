/*
 * Handles the "/me/connections" reply for ServiceConnectActivity. A failed request, or a reply
 * without a readable authorize_url, ends the screen with result 1 and an "error" extra. Otherwise
 * the URL is loaded into the existing web view in AUTH mode under a ServiceConnectWebViewClient.
 */
package com.galvera.Galvera.view.auth;

import android.os.Bundle;

import com.galvera.Galvera.communication.http.ObjectResponseHandler;
import com.galvera.Galvera.view.GalveraWebView;

import org.json.JSONException;
import org.json.JSONObject;

final class ServiceConnectCallback implements ObjectResponseHandler {
    final ServiceConnectActivity activity;

    ServiceConnectCallback(ServiceConnectActivity activity) {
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
        // A screen destroyed before the reply (pageView is null then) has already ended.
        if (this.activity.pageView == null) {
            return;
        }
        if (jsonResponse.has("authorize_url")) { 
            try {
                // The client is swapped in before loading so that it catches the authorize page's
                // redirects.
                this.activity.pageView.webView.setWebViewClient(new ServiceConnectWebViewClient(this.activity));
                this.activity.pageView.webView.setMode(GalveraWebView.Mode.AUTH);
                this.activity.pageView.webView.loadUrl(jsonResponse.getString("authorize_url"));
            } catch (JSONException e) {
                e.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString("error", e.getMessage());
                this.activity.sendResult(1, bundle);
            }
        } else {
            // A reply without authorize_url counts as a failure even though the request itself
            // succeeded.
            Bundle bundle = new Bundle();
            bundle.putString("error", "No authorize_url received");
            this.activity.sendResult(1, bundle);
        }
        return;
    }
}
