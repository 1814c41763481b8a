package com.galvera.Galvera.view;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebView;

/**
 * Set-up shared by the Galvera web views.
 */
public final class WebViewUtils {

	/**
	 * Run as each page starts and finishes: scripts on, and the focus in the page so that its
	 * fields take the keyboard.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void prepare(WebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
		if (!webView.hasFocus()) {
			webView.requestFocus(View.FOCUS_DOWN);
		}
	}

	@SuppressLint({ "JavascriptInterface", "AddJavascriptInterface" })
	public static void addJavascriptInterface(WebView webView, Object bridge, String name) {
		webView.addJavascriptInterface(bridge, name);
	}

	public static void removeJavascriptInterface(WebView webView, String name) {
		webView.removeJavascriptInterface(name);
	}
}
