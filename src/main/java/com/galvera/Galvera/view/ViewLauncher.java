package com.galvera.Galvera.view;

import android.content.Intent;
import android.net.Uri;

import com.galvera.Galvera.communication.ActivityResultListener;
import com.galvera.Galvera.communication.http.ApiClient;
import com.galvera.Galvera.config.Config;

/**
 * Opens a Galvera web page: an absolute URL, or a path under the Galvera web site.
 */
public final class ViewLauncher {

	public enum LaunchMode {
		NEW_ACTIVITY,
		OLD_OR_NEW_ACTIVITY
	}

	/**
	 * Until the Galvera web screen exists the page opens in the browser, so the mode, the two
	 * flags and the listener are not used yet.
	 */
	public static void open(String url, LaunchMode mode, boolean showTopBar, boolean showBackButton, ActivityResultListener listener) {
		if (!url.startsWith("https://") && !url.startsWith("http://")) {
			url = ApiClient.appendPath(Config.getConfigValue("kGalveraBaseWebUrlKey"), url);
		}
		ActivityLauncher.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
