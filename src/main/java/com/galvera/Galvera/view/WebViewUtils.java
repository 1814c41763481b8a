package com.galvera.Galvera.view;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebView;

/**
 * Set-up shared by the Galvera web views.
 */
public final class WebViewUtils {

	/**
	 * Run as each page starts and finishes: the focus in the page so that its fields take the
	 * keyboard (GalveraWebView has scripts on from the start).
	 */
	public static void prepare(WebView webView) {
		// Focus is requested only when it is elsewhere. FOCUS_DOWN hands it to the web view.
		if (!webView.hasFocus()) {
			webView.requestFocus(View.FOCUS_DOWN);
		}
	}

	/**
	 * From the next page load, the page's scripts reach the bridge's exposed methods under name.
	 */
	@SuppressLint({ "JavascriptInterface", "AddJavascriptInterface" })
	public static void addJavascriptInterface(WebView webView, Object bridge, String name) {
		webView.addJavascriptInterface(bridge, name);
	}

	public static void removeJavascriptInterface(WebView webView, String name) {
		webView.removeJavascriptInterface(name);
	}
}
