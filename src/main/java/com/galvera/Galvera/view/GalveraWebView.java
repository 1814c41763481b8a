package com.galvera.Galvera.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.galvera.Galvera.communication.JavascriptResultCallback;
import com.galvera.Galvera.communication.WebViewListener;

import org.json.JSONTokener;

/**
 * The web view of the Galvera screens, with JavaScript on. The listener hears the page titles.
 */
public class GalveraWebView extends WebView {

	public enum Mode {
		AUTH
	}

	private WebViewListener listener = null;
	private Mode mode = null;

	public GalveraWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Titles that arrive before setListener, or with no listener set, are dropped.
				if (listener != null) {
					listener.onTitleChanged(title);
				}
			}
		});
	}

	public void setListener(WebViewListener listener) {
		this.listener = listener;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void runJavascript(String js) {
		runJavascript(js, null);
	}

	/**
	 * Runs the script in the page; the callback gets its value, a string without its JSON quotes.
	 * Before API 19 the script runs and no value comes back.
	 */
	public void runJavascript(String js, final JavascriptResultCallback callback) {
		// evaluateJavascript needs API 19, so older devices run the script as a javascript: URL,
		// and the callback is never called.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			loadUrl("javascript:" + js);
			return;
		}
		// A null callback passes no ValueCallback at all.
		evaluateJavascript(js, callback == null ? null : new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String value) {
				callback.onResult(unquote(value));
			}
		});
	}

	/**
	 * The value comes as JSON, so "abc" with its quotes becomes abc. Numbers, null and unparsable
	 * text come back unchanged, for example 42 stays 42.
	 */
	static String unquote(String value) {
		try {
			Object parsed = new JSONTokener(value).nextValue();
			return parsed instanceof String ? (String) parsed : value;
		} catch (Exception e) {
			return value;
		}
	}
}
