/*
 * Checks the intents that ShareIntents builds: an email draft made from ShareData, and a video
 * share that is started through a system chooser. Only the fields set on ShareData show up as
 * extras.
 */
package com.galvera.Galvera.communication.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.galvera.Galvera.GalveraTestSupport;
import com.galvera.Galvera.common.ShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareIntentsTest {

	@Test
	public void emailIntentCarriesTheGivenParts() {
		ShareData data = new ShareData();
		data.subject = "My best run";
		Intent email = ShareIntents.createEmailIntent(data);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto:", email.getDataString());
		assertEquals("My best run", email.getStringExtra(Intent.EXTRA_SUBJECT));
		// No text was set, so the email carries no body extra at all rather than an empty one.
		assertFalse(email.hasExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void videoIsOfferedThroughAChooser() {
		GalveraTestSupport.host();
		ShareIntents.shareVideo("content://com.example.game/videos/1.mp4");
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser grants read access to the content URI so the receiving app can open the
		// video.
		assertTrue((chooser.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The wrapped SEND intent sits in the chooser's EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/mp4", send.getType());
		assertEquals(Uri.parse("content://com.example.game/videos/1.mp4"), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
