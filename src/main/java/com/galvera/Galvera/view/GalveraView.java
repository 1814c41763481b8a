package com.galvera.Galvera.view;

import android.app.Activity;
import android.os.Bundle;

import com.galvera.Galvera.communication.ActivityResultListener;

/**
 * Base of the Galvera screens. A screen started through ActivityLauncher.start ends with
 * sendResult.
 */
public class GalveraView extends Activity {

	/**
	 * Hands the result to the listener given to ActivityLauncher.start, then finishes.
	 */
	public void sendResult(int resultCode, Bundle extras) {
		// With no listener for this intent, the screen just finishes. A listener hears this intent
		// and the extras given here.
		ActivityResultListener listener = ActivityLauncher.takeListener(getIntent());
		if (listener != null) {
			listener.onActivityResult(resultCode, getIntent(), extras);
		}
		finish();
	}
}
