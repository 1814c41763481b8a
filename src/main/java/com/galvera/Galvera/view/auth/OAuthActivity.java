/*
 * Runs the OAuth authorization-code flow in a web view and reports the outcome through sendResult.
 * onCreate builds an AuthView, configures its top bar, loads the authorize URL and installs a web
 * view client. When the page navigates to a URL starting with the redirect_uri extra, the client
 * reads its code parameter and posts it to the access-token URL, and OAuthCallback handles the
 * reply. Results are 0 for a cancel, 1 with an "error" extra, and 2 with a "data" extra. The page
 * can change the title and back-button behaviour through the listener methods, which rewrite the
 * shared options object and reapply it to the top bar.
 */
package com.galvera.Galvera.view.auth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.ActivityResultListener;
import com.galvera.Galvera.communication.GalveraWebViewClient;
import com.galvera.Galvera.communication.GalveraWebViewInputExtensions;
import com.galvera.Galvera.communication.JavascriptResultCallback;
import com.galvera.Galvera.communication.JsBridge;
import com.galvera.Galvera.communication.WebViewListener;
import com.galvera.Galvera.communication.abtest.AbTestManager;
import com.galvera.Galvera.communication.http.ApiClient;
import com.galvera.Galvera.communication.upload.UploadManager;
import com.galvera.Galvera.communication.webcache.WebCacheResolver;
import com.galvera.Galvera.config.Config;
import com.galvera.Galvera.device.DeviceInfo;
import com.galvera.Galvera.util.TopBarConfig;
import com.galvera.Galvera.view.GalveraView;
import com.galvera.Galvera.view.GalveraWebView;
import com.galvera.Galvera.view.ViewLauncher;
import com.galvera.Galvera.view.ViewUtils;
import com.galvera.Galvera.view.WebViewUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OAuthActivity extends GalveraView implements JsBridge.Listener, WebViewListener {
    private RelativeLayout rootLayout = null;
    private AuthView pageView = null;
    /**
     * Top-bar settings shared by onCreate, onTitleChanged, onTopBarOptions and onKeyDown. Its
     * customBackButtonBehaviour flag chooses which page function the back key calls.
     */
    private TopBarConfig options = null;
    /**
     * Bridge exposed to the page under the name "auth". Its script is injected again after every
     * finished page load.
     */
    private JsBridge jsBridge = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both branches drop the title bar. requestWindowFeature has to run before any content is
        // added, which is why this step comes before addContentView.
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
        // pageView starts null on each new instance, so this setup runs once per created activity.
        if(this.pageView == null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("response_type", "code");
            params.put("client_id", getIntent().getStringExtra("client_id"));
            params.put("redirect_uri", getIntent().getStringExtra("redirect_uri"));
            params.put("epkey", "html");
            final String authUrl = ApiClient.buildUrl(Config.getConfigValue("kGalveraAuthURLKey"), params);

            if(this.options == null) {
                this.options = new TopBarConfig(null);
            }
            // The bar shows the app name as a label and a close action button instead of back.
            // Further down, both top-bar buttons end the screen as a cancel.
            this.options.centerType = TopBarConfig.CenterType.LABEL;
            this.options.centerText = this.getResources().getString(R.string.galvera_app_name);
            this.options.actionButtonEnabled = true;
            this.options.showActionButton = true;
            this.options.showBackButton = false;
            this.options.actionButtonId = "close";
            this.options.actionButtonText = this.getResources().getString(R.string.galvera_close);
            this.pageView = new AuthView(this);
            this.pageView.topBar.applyOptions(this.options);
            this.pageView.topBar.refresh();

            // Page calls reach this activity through the Listener methods it implements, such as
            // onTitleChanged, onTopBarOptions and onCloseRequested.
            this.jsBridge = new JsBridge(this.pageView.webView);
            this.jsBridge.listener = this;

            WebViewUtils.addJavascriptInterface(this.pageView.webView, this.jsBridge, "auth");

            this.pageView.webView.setWebViewClient(new GalveraWebViewClient() {
                public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    if(url == null) return false;
                    Intent intent = getIntent();
                    if(intent != null && intent.hasExtra("redirect_uri") && intent.getStringExtra("redirect_uri") != null && (url.indexOf(intent.getStringExtra("redirect_uri")) == 0)) {
                        Uri uri = null;
                        try {
                            uri = Uri.parse(url);
                        } catch(NullPointerException n) {
                            return false;
                        }

                        // Exchange the authorization code for an access token
                        String code = uri.getQueryParameter("code");
                        // Without a code the flow ends with result 1. The return true below still
                        // keeps the web view from loading the redirect URI.
                        if(code == null) {
                            final Bundle params = new Bundle();
                            params.putString("error", "no code returned");
                            sendResult(1, params);
                        } else {
                            // Form fields for the token request. client_id, client_secret and
                            // redirect_uri come from the launching intent's extras, and grant_type
                            // is fixed.
                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("client_id", getIntent().getStringExtra("client_id")));
                            params.add(new BasicNameValuePair("client_secret", getIntent().getStringExtra("client_secret")));
                            params.add(new BasicNameValuePair("grant_type", "authorization_code"));
                            params.add(new BasicNameValuePair("redirect_uri", getIntent().getStringExtra("redirect_uri")));
                            params.add(new BasicNameValuePair("code", code));
                            UrlEncodedFormEntity httpBody = null;
                            try {
                                httpBody = new UrlEncodedFormEntity(params);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // The token POST goes through ApiClient. OAuthCallback turns its reply
                            // into result 2, or a failure into result 1.
                            ApiClient.request(ApiClient.HttpMethod.POST, Config.getConfigValue("kGalveraAccessTokenURLKey"), httpBody, new OAuthCallback(OAuthActivity.this));
                        }
                        return true;
                    }
                    // Privacy-policy and terms links are matched by prefix against config values.
                    // They open in a separate activity whose result is ignored, and returning true
                    // keeps the auth page in this view.
                    if((url.indexOf(Config.getConfigValue("kGalveraPrivacyPolicyURLKey")) == 0) || (url.indexOf(Config.getConfigValue("kGalveraTosURLKey")) == 0)) {
                        ViewLauncher.open(url, ViewLauncher.LaunchMode.NEW_ACTIVITY, true, false, new ActivityResultListener() {
                            public final void onActivityResult(int requestCode, Intent data, Bundle extras) {
                            }
                        });
                        return true;
                    }
                    // Any other URL loads normally in this web view.
                    return false;
                }
                public final void onPageFinished(WebView webView, String url) {
                    WebViewUtils.prepare(webView);
                    // The date-picker snippet is injected only on API 18 and lower.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        OAuthActivity.this.pageView.webView.runJavascript(GalveraWebViewInputExtensions.DATE_PICKER_JS_SNIPPET);
                    }
                    // The bridge script is injected after every finished load, since each
                    // navigation replaces the page's JavaScript context.
                    OAuthActivity.this.pageView.webView.runJavascript(OAuthActivity.this.jsBridge.script);
                    // Native text inputs are added only on small screens when the native_inputs
                    // alternative is "on", compared without regard to case.
                    if (DeviceInfo.isSmallScreen() && AbTestManager.getAlternative("native_inputs").equalsIgnoreCase("on")) {
                        OAuthActivity.this.pageView.webView.runJavascript(GalveraWebViewInputExtensions.textInputJsSnippet(getResources().getString(R.string.galvera_done_text)));
                    }
                    super.onPageFinished(webView, url);
                }
                public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
                    WebViewUtils.prepare(webView);
                    // pageView is checked because onDestroy sets it to null.
                    if(OAuthActivity.this.pageView != null) {
                        OAuthActivity.this.pageView.hideProgress();
                    }
                        super.onPageStarted(webView, url, favicon);
                    }
                    public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                        // A null from WebCacheResolver lets the web view fetch the resource from
                        // the network as usual.
                        return WebCacheResolver.getResponse(url);
                    }
                });
                // Both top-bar buttons share this listener and end the screen with result 0.
                this.pageView.topBar.leftButtonListener = new View.OnClickListener() {
                public final void onClick(View v) {
                    sendResult(0, new Bundle());
                }
            };
            this.pageView.topBar.rightButtonListener = this.pageView.topBar.leftButtonListener;
            this.pageView.webView.setListener(this);
            this.pageView.webView.setMode(GalveraWebView.Mode.AUTH);
            // Strips "U; ", " wv" and a " Version/n.n" token from the user agent. For example,
            // "(Linux; U; Android; wv) Version/1.2 Chrome" becomes "(Linux; Android;) Chrome".
            this.pageView.webView.getSettings().setUserAgentString(this.pageView.webView.getSettings().getUserAgentString().replace("U; ", "").replace(" wv", "").replaceAll(" Version/(\\d+[.]\\d+)", ""));
            this.pageView.webView.loadUrl(authUrl);
            // The auth view fills the root layout and is brought in front of any other children.
            this.pageView.contentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            this.rootLayout.addView(this.pageView.contentView);
            this.pageView.contentView.bringToFront();
        }
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        UploadManager.removeListener(this.pageView.topBar);
        ViewUtils.release(this.pageView.contentView);
        ViewUtils.release(this.rootLayout);
        if(this.pageView != null && this.pageView.webView != null) {
            // The "auth" interface is removed before the web view is destroyed.
            WebViewUtils.removeJavascriptInterface(this.pageView.webView, "auth");
            this.pageView.webView.destroy();
        }
        // Clearing pageView makes later client callbacks such as onPageStarted skip the progress
        // bar.
        this.pageView = null;
        this.rootLayout.setOnClickListener(null);
        this.rootLayout = null;
        super.onDestroy();
    }

    /**
     * Replaces centerText with the page title and reapplies the options. Nothing happens until
     * options exists.
     */
    public void onTitleChanged(String title) {
        if (this.pageView.topBar != null && this.options != null) {
            this.options.centerText = title;
            if (this.options != null) {
            // applyOptions runs under the options lock, the same lock onTopBarOptions takes.
            synchronized (this.options) {
                this.pageView.topBar.applyOptions(this.options);
            }
            }
        }
    }

    public void onTopBarOptions(JSONObject topBarOptions) {
        if (this.pageView.topBar != null && this.options != null) {
            try {
                // Keys are read in order: title, show_back_button, custom_back_button_behaviour. A
                // missing key throws, fields set before it keep their new values, and the options
                // are applied anyway. For example, {"title":"Login"} sets the title, then
                // getBoolean throws and both flags keep their old values.
                this.options.centerText = topBarOptions.getString("title");
                this.options.showBackButton = topBarOptions.getBoolean("show_back_button");
                this.options.customBackButtonBehaviour = topBarOptions.getBoolean("custom_back_button_behaviour");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.options != null) {
            synchronized (this.options) {
                this.pageView.topBar.applyOptions(this.options);
            }
            }
        }
    }

    public void onEvent(String event) {
    }

    public void onError(String error) {
    }

    public void onCloseRequested() {
        // A close request from the page ends the screen as a cancel, the same as the top-bar
        // buttons.
        sendResult(0, new Bundle());
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.pageView != null && this.pageView.webView != null) {
                JavascriptResultCallback callback = new JavascriptResultCallback() {
                    public final void onResult(final String result) {
                        if (result.equalsIgnoreCase("true")) {
                            // The history check and navigation are posted to the UI thread, where
                            // WebView methods must be called.
                            OAuthActivity.this.runOnUiThread(new Runnable() {
                                public final void run() {
                                    if (OAuthActivity.this.pageView.webView.canGoBack()) {
                                        OAuthActivity.this.pageView.webView.goBack();
                                    } else {
                                        OAuthActivity.this.sendResult(0, new Bundle());
                                    }
                                }
                            });
                        }
                    }
                };
                // Calls customGoBack when the page asked for custom back behaviour, otherwise
                // goBack. A truthy return, or a thrown error such as an undefined function, yields
                // 'true'; a falsy return yields 'false'. Only 'true' lets the native side go back
                // in history or, with none left, cancel with result 0. A page whose goBack returns
                // false therefore keeps control of the back key.
                String cmd = String.format("(function () { try { return %s() || false; } catch(e) { return true;} })() ? 'true' : 'false'", (this.options != null && this.options.customBackButtonBehaviour) ? "customGoBack" : "goBack");
                this.pageView.webView.runJavascript(cmd, callback);
            }
            return true;
        }
        return false;
    }
}
