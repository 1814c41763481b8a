package com.galvera.Galvera.view.splash;

/**
 * Hears the splash screen's Retry button.
 */
public interface SplashListener {
	/**
	 * GalveraScreen also calls this itself for the first load.
	 */
	void onRetry();
}
