/*
 * Robolectric tests of the Galvera facade against a local VideoService. They cover init reporting
 * readiness and restoring the saved login and recordings, init loading the device's A/B tests,
 * recording a session with its screen file, and refusing to record below API 18. They also cover
 * sharing the latest recording after an upload or a sign-in request, and telling the game when the
 * Galvera screen opens and closes. Each test starts from an emptied server and a signed-out host
 * activity, and the game's listener notes its callbacks in order so the tests can compare whole
 * lists.
 */
package com.galvera.Galvera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.galvera.Galvera.account.AccountManager;
import com.galvera.Galvera.communication.abtest.AbTestManager;
import com.galvera.Galvera.communication.upload.UploadService;
import com.galvera.Galvera.trimming.EverySession;
import com.galvera.Galvera.trimming.MediaTrackType;
import com.galvera.Galvera.trimming.SessionListener;
import com.galvera.Galvera.trimming.SessionManager;
import com.galvera.Galvera.device.DeviceId;
import com.galvera.Galvera.util.FileUtils;
import com.galvera.Galvera.view.GalveraScreen;
import com.galvera.Galvera.view.GalveraView;
import com.galvera.Galvera.view.auth.OAuthActivity;
import com.galvera.videoservice.VideoService;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GalveraTest {
	private static final String SAMPLE = "stubs/com/galvera/Galvera/communication/sample.mp4";
	/**
	 * Several tests compare game.calls as a whole list, so both the order and the count of
	 * callbacks matter.
	 */
	private final GalveraTestSupport.Heard game = new GalveraTestSupport.Heard();
	private VideoService server;
	private Activity host;

	@Before
	public void setUp() throws Exception {
		// A freshly reset server for each test keeps users, uploads and reports from one test out
		// of the next.
		server = GalveraTestSupport.server();
		// host() logs out any earlier login, so every test begins signed out.
		host = GalveraTestSupport.host();
	}

	/** Starts and stops a recording through the facade; returns its session. */
	private static EverySession record() {
		Galvera.startRecording();
		// The session has to be read between start and stop, because after stop getActiveSession
		// returns null, as the recording test asserts.
		EverySession session = SessionManager.getActiveSession();
		Galvera.stopRecording();
		return session;
	}

	private static Intent startedActivity() throws Exception {
		// The one-element array lets the lambda store what it found, since a lambda can only
		// capture effectively final locals.
		Intent[] intent = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call yields the next
		// started activity; await idles the main looper until one appears.
		GalveraTestSupport.await(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return intent[0];
	}

	@Test
	public void initTellsReadyAndRestoresTheLoginAndTheRecordings() throws Exception {
		Galvera.initGalvera(game, host);
		VideoService.User user = GalveraTestSupport.signIn(server);
		EverySession earlier = record();

		// The app starts again: the login is read back from its settings, the sessions from disk.
		ReflectionHelpers.setStaticField(AccountManager.class, "session", null);
		// Only the in-memory statics are cleared; the settings and files written by the first run
		// stay in place.
		ReflectionHelpers.setStaticField(SessionManager.class, "lastSession", null);
		// The list is cleared so the check below sees only the second init's callbacks.
		game.calls.clear();
		Galvera.initGalvera(game, host);
		// Result code 1 here contrasts with 0 in the API 17 test, where recording is unsupported.
		assertEquals(Arrays.asList("ready 1"), game.calls);
		assertEquals(user.username, AccountManager.getSession().user.username);
		EverySession restored = SessionManager.getSession(earlier.id);
		// A different object with the same screen paths shows the session was rebuilt from disk
		// and not kept in memory.
		assertNotSame(earlier, restored);
		assertEquals(earlier.getPaths(MediaTrackType.SCREEN), restored.getPaths(MediaTrackType.SCREEN));
		assertSame(restored, SessionManager.getLatestSession());
		// getFilePath gives the latest session's first screen path.
		assertEquals(earlier.getPathAt(MediaTrackType.SCREEN, 0), Galvera.getFilePath());
	}

	@Test
	public void initLoadsTheDevicesAbTests() throws Exception {
		// Resets the loaded state so this init fetches the tests from the server again.
		GalveraTestSupport.forgetAbTests();
		server.addAbTest("native_inputs", false, "on");
		Galvera.initGalvera(game, host);
		// Loading runs asynchronously, so the test waits until alternatives exist before reading
		// one.
		GalveraTestSupport.await(() -> !AbTestManager.getAlternatives().isEmpty());

		assertEquals("on", AbTestManager.getAlternative("native_inputs"));
		// Reading the alternative above triggers the selection report, which arrives
		// asynchronously.
		GalveraTestSupport.await(() -> !server.abTestReports.isEmpty());
		assertEquals(DeviceId.getDeviceId(), server.abTestReports.get(0).getString("identity"));
	}

	@Test
	public void recordingGivesANewSessionWithItsScreenFile() throws Exception {
		Galvera.initGalvera(game, host);
		List<String> sessionEvents = new ArrayList<String>();
		// Only the start and stop callbacks are noted; the other callbacks are left empty.
		SessionListener listener = new SessionListener() {
			public void onRecordingStarted(EverySession session) {
				sessionEvents.add("started " + session.id);
			}

			public void onUpdate(EverySession session) {
			}

			public void onRecordingStopped(EverySession session) {
				sessionEvents.add("stopped " + session.id);
			}

			public void onOpen(EverySession session) {
			}

			public void onClose(EverySession session) {
			}

			public void onClean(EverySession session) {
			}
		};
		// Removed in the finally block so the listener stays out of later tests even when an
		// assertion fails.
		SessionManager.addListener(listener);
		try {
			// A stop with no recording does nothing; a second start keeps the running recording.
			Galvera.stopRecording();
			Galvera.startRecording();
			EverySession session = SessionManager.getActiveSession();
			Galvera.startRecording();
			assertSame(session, SessionManager.getActiveSession());
			Galvera.stopRecording();

			// The screen file is expected at <sessions dir>/<session id>/screen.mp4.
			String path = new File(FileUtils.getSessionsDir(), session.id + "/screen.mp4").getPath();
			// Despite the extra stop and the second start, only one started and one stopped
			// callback arrive, followed by the file-ready callback with the path.
			assertEquals(Arrays.asList("ready 1", "started", "stopped", "file " + path), game.calls);
			assertEquals(Arrays.asList("started " + session.id, "stopped " + session.id), sessionEvents);
			// The recorded file must hold exactly the bytes of SAMPLE.
			assertArrayEquals(Files.readAllBytes(Paths.get(SAMPLE)), Files.readAllBytes(Paths.get(path)));
			assertNull(SessionManager.getActiveSession());
			assertSame(session, SessionManager.getLatestSession());
			assertEquals(path, Galvera.getFilePath());

			// A trimmed screen file comes first.
			String trimmed = session.getPath(MediaTrackType.SCREEN_TRIMMED);
			// Once a trimmed path exists, getFilePath returns it in place of the screen path
			// asserted above.
			assertEquals(trimmed, Galvera.getFilePath());
		} finally {
			SessionManager.removeListener(listener);
		}
	}

	@Test
	public void deviceBeforeApi18CannotRecord() {
		// SDK_INT is a static field shared with later tests, so it is saved here and restored in
		// finally.
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 17);
		try {
			Galvera.initGalvera(game, host);
			assertFalse(Galvera.isRecordingSupported());
			EverySession latest = SessionManager.getLatestSession();
			Galvera.startRecording();
			Galvera.stopRecording();
			// Start and stop leave the latest session unchanged, so no new session was made.
			assertSame(latest, SessionManager.getLatestSession());
			// Only "ready 0" is heard, with no started, stopped or file callbacks.
			assertEquals(Arrays.asList("ready 0"), game.calls);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void sharingUploadsTheLatestRecordingThenOffersTheVideo() throws Exception {
		Galvera.initGalvera(game, host);
		GalveraTestSupport.signIn(server);
		EverySession session = record();
		// The modal starts the upload as a service, captured below.
		Galvera.showGalveraSharingModal();

		Intent[] upload = new Intent[1];
		GalveraTestSupport.await(() -> (upload[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
		// Robolectric does not run started services by itself, so the test builds UploadService
		// from the captured intent and runs one command.
		Robolectric.buildService(UploadService.class, upload[0]).create().startCommand(0, 1);
		// The chooser, and the Galvera screen playing the uploaded video, in either order.
		Intent first = startedActivity(), second = startedActivity();
		// The chooser is the intent that has an action, and it wraps the send intent in
		// EXTRA_INTENT.
		Intent send = (first.getAction() != null ? first : second).getParcelableExtra(Intent.EXTRA_INTENT);

		// The server received the whole sample as this session's "screen" upload.
		assertArrayEquals(Files.readAllBytes(Paths.get(SAMPLE)), server.uploadedBytes(session.id, "screen"));
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The chosen app reads the video through the SDK's provider: a file:// URI would be refused.
		Uri video = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", video.getScheme());
		try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(video)) {
			assertArrayEquals(Files.readAllBytes(Paths.get(SAMPLE)), in.readAllBytes());
		}

		// Shared again, the uploaded video is offered at once, with no second upload.
		Galvera.showGalveraSharingModal();
		startedActivity();
		startedActivity();
		// No new started service is what shows that no second upload happened.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void sharingSignedOutAsksForTheSignInScreen() throws Exception {
		Galvera.initGalvera(game, host);
		// Only the client is registered, so credentials exist but there is no signed-in session.
		GalveraTestSupport.registerClient(server);
		EverySession session = record();
		Galvera.showGalveraSharingModal();

		// Signed out, the first activity started is the sign-in screen rather than an upload
		// service.
		Intent signIn = startedActivity();
		assertEquals(OAuthActivity.class.getName(), signIn.getComponent().getClassName());

		// Closing the sign-in screen ends the share: nothing is uploaded or offered.
		OAuthActivity screen = Robolectric.buildActivity(OAuthActivity.class, signIn).setup().get();
		// The top bar's action button closes the sign-in screen without signing in.
		screen.findViewById(R.id.galveraTopBarActionButton).performClick();
		GalveraTestSupport.await(screen::isFinishing);
		assertNull(server.uploadedBytes(session.id, "screen"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		// Neither a chooser nor the Galvera screen is started after that.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void theGameHearsTheGalveraScreenOpenAndEndOnceEachTime() throws Exception {
		Galvera.initGalvera(game, host);
		Galvera.showGalvera();
		// Robolectric does not launch the started activity, so the test builds GalveraScreen from
		// the captured intent.
		ActivityController<GalveraScreen> screen = Robolectric.buildActivity(GalveraScreen.class, startedActivity()).setup();
		screen.get().onBackPressed();
		// The back press and the full teardown together must yield a single "hidden".
		screen.pause().stop().destroy();
		// As the share flow opens it, on the uploaded video; closed by the game.
		ActivityController<GalveraScreen> video = Robolectric.buildActivity(GalveraScreen.class, GalveraScreen.videoIntent(1)).setup();
		// Hiding while the video screen is up must give one "hidden", and the destroy after it
		// must not add another.
		Galvera.hideGalvera();
		video.pause().stop().destroy();

		assertEquals(Arrays.asList("ready 1", "shown", "hidden", "shown", "hidden"), game.calls);
	}

	@Test
	public void hideClosesTheGalveraScreenAndTellsTheListener() {
		Galvera.initGalvera(game, host);
		// With no Galvera screen open, hide leaves the host running and tells the listener
		// nothing.
		Galvera.hideGalvera();
		assertFalse(host.isFinishing());
		GalveraView screen = Robolectric.buildActivity(GalveraView.class).setup().get();
		Galvera.hideGalvera();
		assertTrue(screen.isFinishing());
		// The single "hidden" comes from closing the GalveraView screen.
		assertEquals(Arrays.asList("ready 1", "hidden"), game.calls);
	}
}
