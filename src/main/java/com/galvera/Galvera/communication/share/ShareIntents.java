/*
 * Builds Android sharing intents. createEmailIntent only returns a mailto SENDTO intent carrying
 * an optional subject and body, and the caller launches it. shareVideo wraps an mp4 stream in a
 * chooser and launches it through ActivityLauncher.
 */
package com.galvera.Galvera.communication.share;

import android.content.Intent;
import android.net.Uri;

import com.galvera.Galvera.common.ShareData;
import com.galvera.Galvera.view.ActivityLauncher;

public final class ShareIntents {
	public static Intent createEmailIntent(ShareData shareData) {
		// A bare "mailto:" names no recipient, so the user picks one in the mail app.
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:"));

		if (shareData.subject != null) {
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareData.subject);
		}

		if (shareData.text != null) {
			intent.putExtra(android.content.Intent.EXTRA_TEXT, shareData.text);
		}

		return intent;
	}

	public static void shareVideo(String videoUrl) {

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("video/mp4");
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(videoUrl));
		// setFlags replaces any existing flags, so the URI grant flags are set again on the
		// chooser wrapper.
		Intent shareIntent = Intent.createChooser(intent, "Choose destination :");
		shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		ActivityLauncher.launch(shareIntent);
	}
}
