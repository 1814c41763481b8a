package com.galvera.Galvera.communication;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.galvera.Galvera.IGalveraListener;

/**
 * Holds the host Activity and the Galvera listener that the Galvera facade hands in, and follows
 * which activity of the app is in front.
 */
public final class ActivityTracker {
	private static Activity activity;
	private static Activity resumedActivity;
	private static IGalveraListener listener;
	private static Application trackedApplication;

	public static void setActivity(Activity hostActivity) {
		activity = hostActivity;
		// Callbacks are registered once per Application, so a new host in the same app adds no
		// second set.
		if (hostActivity != null && hostActivity.getApplication() != trackedApplication) {
			trackedApplication = hostActivity.getApplication();
			// The activity recorded for another app no longer counts.
			resumedActivity = null;
			trackedApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				@Override
				public void onActivityResumed(Activity a) {
					resumedActivity = a;
				}

				@Override
				public void onActivityPaused(Activity a) {
					// Cleared only if it is still the one recorded, so the pause of another
					// activity does not wipe the one in front.
					if (resumedActivity == a) {
						resumedActivity = null;
					}
				}

				@Override
				public void onActivityCreated(Activity a, Bundle savedInstanceState) {
				}

				@Override
				public void onActivityStarted(Activity a) {
				}

				@Override
				public void onActivityStopped(Activity a) {
				}

				@Override
				public void onActivitySaveInstanceState(Activity a, Bundle outState) {
				}

				@Override
				public void onActivityDestroyed(Activity a) {
				}
			});
		}
	}

	public static void setListener(IGalveraListener galveraListener) {
		listener = galveraListener;
	}

	/**
	 * The host activity.
	 */
	public static Activity getActivity() {
		return activity;
	}

	/**
	 * The activity in front, or the host when none of the app's activities is resumed and not
	 * finishing.
	 */
	public static Activity getCurrentActivity() {
		// A finishing screen no longer counts as in front, so the host is returned.
		return resumedActivity != null && !resumedActivity.isFinishing() ? resumedActivity : activity;
	}

	public static Context getContext() {
		// The application context, or null before setActivity.
		return activity == null ? null : activity.getApplicationContext();
	}

	public static IGalveraListener getListener() {
		return listener;
	}

	public static boolean isListenerSet() {
		return listener != null;
	}
}
