package com.galvera.Galvera.view;

import android.content.Intent;

import com.galvera.Galvera.communication.ActivityResultListener;
import com.galvera.Galvera.communication.ActivityTracker;

import java.util.HashMap;

/**
 * Starts Galvera screens and other apps' activities from the activity in front. A screen started
 * with start() gets a listener id in its intent, and GalveraView.sendResult hands its result to
 * that listener.
 */
public final class ActivityLauncher {

	/**
	 * AUTH opens the sign-in screen and any other action the connect screen.
	 */
	public enum AuthAction {
		AUTH,
		ADD_CONNECTION
	}

	private static final String LISTENER_ID = "galvera_result_listener";
	private static final HashMap<Integer, ActivityResultListener> listeners = new HashMap<Integer, ActivityResultListener>();
	/**
	 * Ids start at 1 because getIntExtra returns 0 for an intent with no id, and 0 must match no
	 * listener.
	 */
	private static int nextListenerId = 1;

	/**
	 * The intent of the sign-in screen (AUTH) or of the connect-a-service screen (ADD_CONNECTION).
	 */
	public static Intent createIntent(AuthAction action) {
		String screen = action == AuthAction.AUTH ? "OAuthActivity" : "ServiceConnectActivity";
		// The class is named by string, so this compiles without that screen class.
		return new Intent().setClassName(ActivityTracker.getContext(), "com.galvera.Galvera.view.auth." + screen);
	}

	public static void start(Intent intent, ActivityResultListener listener) {
		// The id is written and incremented under the lock, so two starts never share an id.
		synchronized (listeners) {
			intent.putExtra(LISTENER_ID, nextListenerId);
			listeners.put(nextListenerId++, listener);
		}
		launch(intent);
	}

	public static void launch(Intent intent) {
		ActivityTracker.getCurrentActivity().startActivity(intent);
	}

	/**
	 * Starts the installed app's launcher activity; nothing happens when it has none.
	 */
	public static void launchApp(String packageName) {
		// Null when the package is not installed or has no launcher activity.
		Intent intent = ActivityTracker.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			launch(intent);
		}
	}

	/**
	 * The listener given to start() for the screen with this intent, once: later calls give null.
	 */
	static ActivityResultListener takeListener(Intent intent) {
		synchronized (listeners) {
			// remove makes the hand-over single-use. A listener whose screen never reports stays
			// in the map.
			return intent == null ? null : listeners.remove(intent.getIntExtra(LISTENER_ID, 0));
		}
	}
}
