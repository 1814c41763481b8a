package com.galvera.Galvera.communication;

/**
 * Hears what a GalveraWebView's page shows.
 */
public interface WebViewListener {
	/**
	 * JsBridge calls it on the UI thread when the page sets a title.
	 */
	void onTitleChanged(String title);
}
