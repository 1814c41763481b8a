package com.galvera.Galvera.communication;

import android.webkit.JavascriptInterface;

import com.galvera.Galvera.view.GalveraWebView;

import org.json.JSONObject;

/**
 * The object a Galvera page reaches as a JavaScript interface. The page calls its methods on the
 * web view's bridge thread; the listener hears them on the UI thread. script, run after each page
 * loads, gives the page window.galvera, which takes objects where the interface takes JSON text.
 */
public final class JsBridge {

	public interface Listener extends WebViewListener {
		void onTopBarOptions(JSONObject options);

		void onEvent(String event);

		void onError(String error);

		void onCloseRequested();
	}

	public Listener listener = null;
	/**
	 * Does nothing on a page without window.auth; options go through JSON.stringify and other
	 * values through String, since the interface takes text.
	 */
	public String script = "(function () { var b = window.auth; if (!b) { return; } window.galvera = {"
			+ " setTitle: function (t) { b.setTitle(String(t)); },"
			+ " setTopBarOptions: function (o) { b.setTopBarOptions(JSON.stringify(o)); },"
			+ " sendEvent: function (e) { b.sendEvent(String(e)); },"
			+ " reportError: function (e) { b.reportError(String(e)); },"
			+ " close: function () { b.close(); } }; })();";
	private final GalveraWebView webView;

	public JsBridge(GalveraWebView webView) {
		this.webView = webView;
	}

	@JavascriptInterface
	public void setTitle(final String title) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onTitleChanged(title);
			}
		});
	}

	@JavascriptInterface
	public void setTopBarOptions(String json) {
		try {
			// Parsed on the bridge thread; bad JSON goes to onError, and onTopBarOptions is not
			// called.
			final JSONObject options = new JSONObject(json);
			post(new Runnable() {
				@Override
				public void run() {
					listener.onTopBarOptions(options);
				}
			});
		} catch (Exception e) {
			reportError("top bar options: " + e.getMessage());
		}
	}

	@JavascriptInterface
	public void sendEvent(final String event) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onEvent(event);
			}
		});
	}

	@JavascriptInterface
	public void reportError(final String error) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onError(error);
			}
		});
	}

	@JavascriptInterface
	public void close() {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onCloseRequested();
			}
		});
	}

	private void post(final Runnable call) {
		// webView.post moves the call to the UI thread.
		webView.post(new Runnable() {
			@Override
			public void run() {
				// The listener is checked when the task runs, not when the page calls: calls made
				// while no listener is set are dropped.
				if (listener != null) {
					call.run();
				}
			}
		});
	}
}
