package com.galvera.Galvera.view;

import android.content.Intent;

import com.galvera.Galvera.communication.ActivityResultListener;
import com.galvera.Galvera.communication.ActivityTracker;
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
	 * Shows the page in a Galvera screen, with the top bar and its back button when asked; the
	 * listener hears the screen's result. Pages stack, so both modes start a new screen.
	 */
	public static void open(String url, LaunchMode mode, boolean showTopBar, boolean showBackButton, ActivityResultListener listener) {
		if (!url.startsWith("https://") && !url.startsWith("http://")) {
			url = ApiClient.appendPath(Config.getConfigValue("kGalveraBaseWebUrlKey"), url);
		}
		ActivityLauncher.start(new Intent(ActivityTracker.getContext(), GalveraScreen.class).putExtra(GalveraScreen.URL, url)
				.putExtra(GalveraScreen.SHOW_TOP_BAR, showTopBar).putExtra(GalveraScreen.SHOW_BACK_BUTTON, showBackButton), listener);
	}
}
