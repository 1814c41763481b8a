package com.galvera.Galvera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.galvera.Galvera.account.AccountManager;
import com.galvera.Galvera.account.LoginListener;
import com.galvera.Galvera.account.Session;
import com.galvera.Galvera.config.ClientCredentials;
import com.galvera.Galvera.device.DeviceId;
import com.galvera.Galvera.communication.ActivityTracker;
import com.galvera.Galvera.communication.abtest.AbTestManager;
import com.galvera.videoservice.VideoService;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Shared by the Galvera tests: the video-service stand-in, a host activity, waiting for callbacks.
 */
public final class GalveraTestSupport {

	/** The video-service stand-in on 127.0.0.1:443, emptied. */
	public static VideoService server() throws Exception {
		// reset empties the service so nothing from earlier tests is left behind.
		VideoService server = VideoService.start();
		server.reset();
		return server;
	}

	/**
	 * A resumed host activity handed to ActivityTracker, as the Galvera facade does, on a device
	 * with a fixed ANDROID_ID, signed out.
	 */
	public static Activity host() {
		Activity activity = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
		// A fixed ANDROID_ID keeps the device id, and so the device's user, the same in every
		// test.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0d2e7b4a61");
		ActivityTracker.setActivity(activity);
		// A session left by an earlier test would sign every later test in.
		if (AccountManager.isLoggedIn()) {
			AccountManager.logout();
		}
		return activity;
	}

	/** Forgets the A/B tests that an earlier init loaded, as a new process would. */
	public static void forgetAbTests() {
		// All three are static, so each one is reset by hand.
		ReflectionHelpers.setStaticField(AbTestManager.class, "loaded", false);
		AbTestManager.getAlternatives().clear();
		ReflectionHelpers.<Map<?, ?>>getStaticField(AbTestManager.class, "alternativeCache").clear();
	}

	/** Registers the game's API client with the service and gives its credentials to the SDK. */
	public static void registerClient(VideoService server) {
		server.addClient("game-client", "game-secret", "basic,upload");
		// The SDK reads these static credentials. They must match the ones just registered, or
		// token requests fail with HTTP 401.
		ClientCredentials.clientId = "game-client";
		ClientCredentials.clientSecret = "game-secret";
		ClientCredentials.redirectUri = "x-game://signed-in";
	}

	/** Signs the device in (AccountManager.requireLogin) and returns the service's user. */
	public static VideoService.User signIn(VideoService server) throws Exception {
		registerClient(server);
		AccountManager.requireLogin(true, new LoginListener() {
			@Override
			public boolean onLogin(Session session) {
				return true;
			}

			@Override
			public boolean onError(Exception e) {
				// Any sign-in error fails the calling test.
				throw new AssertionError(e);
			}
		});
		// Sign-in finishes in the background.
		await(AccountManager::isLoggedIn);
		return server.findUser(DeviceId.getAndroidId());
	}

	/** A game's Galvera listener that notes what it hears, e.g. "ready 1", "file <path>". */
	public static final class Heard implements IGalveraListener {
		public final List<String> calls = new ArrayList<String>();

		public void onGalveraShown() {
			calls.add("shown");
		}

		public void onGalveraHidden() {
			calls.add("hidden");
		}

		public void onGalveraReadyForRecording(int resultCode) {
			calls.add("ready " + resultCode);
		}

		public void onGalveraRecordingStarted() {
			calls.add("started");
		}

		public void onGalveraRecordingStopped() {
			calls.add("stopped");
		}

		public void onGalveraThumbnailReadyAtTextureId(int textureId, int portraitMode) {
			calls.add("thumbnail " + textureId);
		}

		public void onFileReady(String filePath) {
			calls.add("file " + filePath);
		}
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// Wall-clock deadline. The condition is checked after each idle, so one that holds at the
		// deadline still passes.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Callbacks are posted to the main thread, so queued tasks must run before the
			// condition can change.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(5);
		}
	}
}
