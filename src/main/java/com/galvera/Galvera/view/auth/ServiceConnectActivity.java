/*
 * Connects an external service account. onCreate shows the auth view with progress visible and
 * posts the service and redirect_uri extras as JSON to "/me/connections". ServiceConnectCallback
 * loads the returned authorize_url into the view with a ServiceConnectWebViewClient, which ends
 * the screen when the page redirects to an x-galvera URL. The callback and the client read
 * pageView and progressLocked directly, which is why those fields are package-private. onDestroy
 * clears pageView so that a late reply is ignored.
 */
package com.galvera.Galvera.view.auth;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.galvera.Galvera.communication.JavascriptResultCallback;
import com.galvera.Galvera.communication.http.ApiClient;
import com.galvera.Galvera.device.DeviceInfo;
import com.galvera.Galvera.view.GalveraView;
import com.galvera.Galvera.view.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceConnectActivity extends GalveraView {
    private RelativeLayout rootLayout = null;
    AuthView pageView = null;
    /**
     * While true, finished page loads leave the progress bar showing. It starts false and is read
     * only by ServiceConnectWebViewClient.
     */
    boolean progressLocked = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(DeviceInfo.isSmallScreen()) {
            this.setTheme(android.R.style.Theme_NoTitleBar);
        } else {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        this.rootLayout = new RelativeLayout(this);
        ViewUtils.setBackground(this.rootLayout, new ColorDrawable(Color.TRANSPARENT));
        // Swallow clicks so they do not reach views underneath
        this.rootLayout.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
            }
        });
        this.addContentView(this.rootLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        if(this.pageView == null) {
            this.pageView = new AuthView(this);
            // Only the left button is wired here, and it cancels with result 0. This screen
            // applies no top-bar options.
            this.pageView.topBar.leftButtonListener = new View.OnClickListener() {
                public final void onClick(View v) {
                    sendResult(0, new Bundle());
                }
            };
            this.pageView.contentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            this.rootLayout.addView(this.pageView.contentView);
            this.pageView.contentView.bringToFront();
        }

        JSONObject body = new JSONObject();
        // If put throws, the error is only logged and the request is still sent with the fields
        // already set.
        try {
            body.put("service", getIntent().getStringExtra("service"));
            body.put("redirect_uri", getIntent().getStringExtra("redirect_uri"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Progress is shown before the request because only a finished page load in
        // ServiceConnectWebViewClient hides it.
        this.pageView.showProgress();
        ApiClient.request(ApiClient.HttpMethod.POST, "/me/connections", body, new ServiceConnectCallback(this));
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        ViewUtils.release(this.pageView.contentView);
        ViewUtils.release(this.rootLayout);
        if(this.pageView != null && this.pageView.webView != null) {
            this.pageView.webView.destroy();
        }
        // A null pageView is what ServiceConnectCallback.onSuccess checks to drop a reply that
        // arrives after teardown.
        this.pageView = null;
        this.rootLayout.setOnClickListener(null);
        this.rootLayout = null;
        super.onDestroy();
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if(this.pageView != null && this.pageView.webView != null) {
                // Same back protocol as the OAuth screen, but always calling the page's goBack.
                // 'true' (a truthy return or a thrown error) lets native history or a cancel run;
                // 'false' leaves back to the page.
                this.pageView.webView.runJavascript("(function () { try { return goBack() || false; } catch(e) { return true;} })() ? 'true' : 'false'", new JavascriptResultCallback() {
                    public final void onResult(final String result) {
                        if (result.equalsIgnoreCase("true")) {
                            runOnUiThread(new Runnable() {
                                public final void run() {
                                    if (pageView.webView.canGoBack()) {
                                        pageView.webView.goBack();
                                    } else {
                                        // With no history left, back ends the screen as a
                                        // cancel.
                                        sendResult(0, new Bundle());
                                    }
                                }
                            });
                        }
                    }
                });
            }
            // Back is consumed even when nothing happens natively.
            return true;
        }
        return false;
    }
}
