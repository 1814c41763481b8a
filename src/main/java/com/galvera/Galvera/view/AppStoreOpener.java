package com.galvera.Galvera.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.galvera.Galvera.model.Game;

/**
 * Opens the game's page in the app store, or on the store's web site when no store app is there.
 */
public final class AppStoreOpener implements Runnable {
	private final Game game;

	public AppStoreOpener(Game game) {
		this.game = game;
	}

	@Override
	public void run() {
		// When launching the market: link throws ActivityNotFoundException, the same page opens on
		// the store's web site instead.
		try {
			ActivityLauncher.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + game.packageName)));
		} catch (ActivityNotFoundException e) {
			ActivityLauncher.launch(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + game.packageName)));
		}
	}
}
