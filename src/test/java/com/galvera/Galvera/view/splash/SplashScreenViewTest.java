/*
 * Checks which splash views each SplashState shows and what the retry and close buttons do, using
 * a real GalveraView activity as host. shown() turns the four views' visibilities and the status
 * text into one string such as "VVVI Loading…", so each state is checked with one assertion.
 */
package com.galvera.Galvera.view.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.galvera.Galvera.GalveraTestSupport;
import com.galvera.Galvera.R;
import com.galvera.Galvera.view.GalveraView;
import com.galvera.Galvera.view.splash.SplashScreenView.SplashState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenViewTest {

	/** "progress close status retry" visibilities (V, I or G) and the status text. */
	private static String shown(SplashScreenView splash) {
		StringBuilder s = new StringBuilder();
		// The order fixes the letter positions: progress bar, close button, status text, retry
		// button.
		for (int id : new int[] { R.id.splashScreenProgressBar, R.id.splashScreenCloseButton, R.id.splashScreenStatusText, R.id.splashScreenRetryButton }) {
			int visibility = splash.contentView.findViewById(id).getVisibility();
			// Anything neither visible nor invisible is written as G, for gone.
			s.append(visibility == View.VISIBLE ? "V" : visibility == View.INVISIBLE ? "I" : "G");
		}
		return s.append(' ').append(((TextView) splash.contentView.findViewById(R.id.splashScreenStatusText)).getText()).toString();
	}

	@Test
	public void eachStateShowsItsViewsRetryAsksTheListenerAndCloseHidesGalvera() {
		GalveraTestSupport.host();
		GalveraView galvera = Robolectric.buildActivity(GalveraView.class).setup().get();
		SplashScreenView splash = new SplashScreenView(galvera);
		// Initial state: progress, close and status shown, retry invisible.
		assertEquals("VVVI Loading…", shown(splash));
		splash.setState(SplashState.SUCCESS);
		assertEquals("IIVI Connected", shown(splash));
		splash.setState(SplashState.FAILED);
		assertEquals("IVVV Connection failed", shown(splash));
		splash.setState(SplashState.TIMEOUT);
		assertEquals("IVVV Connection timed out", shown(splash));
		// setState(0) leaves the timed-out display in place.
		splash.setState(0);
		assertEquals("IVVV Connection timed out", shown(splash));

		int[] retries = { 0 };
		// A retry click before any listener is set must not throw, and it is not counted.
		splash.contentView.findViewById(R.id.splashScreenRetryButton).performClick();
		splash.listener = () -> retries[0]++;
		splash.contentView.findViewById(R.id.splashScreenRetryButton).performClick();
		// Only the click made after the listener was set is counted.
		assertEquals(1, retries[0]);
		assertFalse(galvera.isFinishing());

		// Close finishes the hosting GalveraView activity.
		splash.contentView.findViewById(R.id.splashScreenCloseButton).performClick();
		assertTrue(galvera.isFinishing());
	}
}
