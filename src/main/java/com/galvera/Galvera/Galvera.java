package com.galvera.Galvera;

import android.app.Activity;

import com.galvera.Galvera.communication.ActivityTracker;
import com.galvera.Galvera.view.GalveraView;

/**
 * The Galvera facade (issue 8 writes the rest of it).
 */
public final class Galvera {

	/**
	 * Closes the Galvera screen in front.
	 */
	public static void hideGalvera() {
		Activity screen = ActivityTracker.getCurrentActivity();
		if (screen instanceof GalveraView) {
			screen.finish();
		}
		// TODO issue 8: tell the IGalveraListener set in ActivityTracker (onGalveraHidden).
	}
}
