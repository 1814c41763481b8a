package com.galvera.Galvera.view.videoplayer.trimmer;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.ActivityResultListener;

/**
 * Told when the uploader's profile page closes; like the share screen's, the result is ignored.
 */
final class ProfileOpenCallback implements ActivityResultListener {
	final VideoHeaderView owner;

	ProfileOpenCallback(VideoHeaderView owner) {
		this.owner = owner;
	}

	/**
	 * Nothing is done, whatever the result code, data or extras.
	 */
	@Override
	public final void onActivityResult(int resultCode, Intent data, Bundle extras) {
	}
}
