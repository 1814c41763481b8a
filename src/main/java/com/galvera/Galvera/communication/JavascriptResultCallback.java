package com.galvera.Galvera.communication;

/**
 * Gets the value of a script run with GalveraWebView.runJavascript.
 */
public interface JavascriptResultCallback {
	/**
	 * result is the script's value as text, as the web view gives it.
	 */
	void onResult(String result);
}
