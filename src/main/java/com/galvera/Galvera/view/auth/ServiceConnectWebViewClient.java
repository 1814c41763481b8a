/*
 * Drives the service authorize page shown by ServiceConnectActivity. Each page start shows the
 * progress bar. Each finish injects the input helper scripts and hides the bar unless
 * progressLocked is set. Resource requests are first offered to WebCacheResolver.
 */
package com.galvera.Galvera.view.auth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.GalveraWebViewInputExtensions;
import com.galvera.Galvera.communication.ActivityResultListener;
import com.galvera.Galvera.communication.abtest.AbTestManager;
import com.galvera.Galvera.communication.webcache.WebCacheResolver;
import com.galvera.Galvera.config.Config;
import com.galvera.Galvera.device.DeviceInfo;
import com.galvera.Galvera.view.ViewLauncher;
import com.galvera.Galvera.view.WebViewUtils;

/**
 * WebViewClient for the service authorize page: it catches the x-galvera callback URL and opens
 * the privacy and terms pages in a separate activity.
 */
final class ServiceConnectWebViewClient extends WebViewClient {
    final ServiceConnectActivity activity;

    ServiceConnectWebViewClient(ServiceConnectActivity activity) {
        this.activity = activity;
    }

    public final void onPageFinished(WebView webView, String url) {
        WebViewUtils.prepare(webView);
        // The date-picker snippet is injected only on API 18 and lower. Native text inputs are
        // added only on small screens with the native_inputs alternative "on".
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.activity.pageView.webView.runJavascript(GalveraWebViewInputExtensions.DATE_PICKER_JS_SNIPPET);
        }
        if (DeviceInfo.isSmallScreen() && AbTestManager.getAlternative("native_inputs").equalsIgnoreCase("on")) {
            this.activity.pageView.webView.runJavascript(GalveraWebViewInputExtensions.textInputJsSnippet(this.activity.getResources().getString(R.string.galvera_done_text)));
        }
        if (!this.activity.progressLocked) {
            this.activity.pageView.hideProgress();
        }
        super.onPageFinished(webView, url);
    }

    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        WebViewUtils.prepare(webView);
        this.activity.pageView.showProgress();
        super.onPageStarted(webView, url, favicon);
    }

    public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        // Returning null lets the web view load the resource from the network.
        return WebCacheResolver.getResponse(url);
    }

    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if(url == null) return false;

        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch(NullPointerException n) {}
        // The scheme comparison ignores case. A URL that fails to parse falls through to the
        // checks below.
        if(uri != null && uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("x-galvera")) {
            Bundle bundle = new Bundle();
            String success = uri.getQueryParameter("success");
            if(success != null && success.equalsIgnoreCase("1")) {
                this.activity.sendResult(2, bundle);
            } else {
                bundle.putString("error", "success != 0");
                this.activity.sendResult(1, bundle);
            }
            return true;
        }
        // Matching is by prefix against the configured URLs, and the opened activity's result is
        // ignored.
        if((url.indexOf(Config.getConfigValue("kGalveraPrivacyPolicyURLKey")) == 0) || (url.indexOf(Config.getConfigValue("kGalveraTosURLKey")) == 0)) {
            ViewLauncher.open(url, ViewLauncher.LaunchMode.NEW_ACTIVITY, true, false, new ActivityResultListener() {
                public final void onActivityResult(int requestCode, Intent data, Bundle extras) {
                }
            });
            return true;
        }

        // Every other URL loads in this web view.
        return false;
    }

}
