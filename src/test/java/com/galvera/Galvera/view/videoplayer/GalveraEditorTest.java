/*
 * Tests the editor side of GalveraScreen on a recording of the sample. record() starts and stops
 * recording through the Galvera facade, shows the screen and waits until its trimmable player is
 * prepared. The media player shadow reports every source as 12000 ms long, so slider fractions map
 * to times: half the slider is 6000 ms. Tests drag the range slider, trim and undo, play and
 * replay, share through UploadService, and recover from a missing recording with retry. setUp
 * hands the facade the Heard listener, whose calls record events such as "shown".
 */
package com.galvera.Galvera.view.videoplayer;

import static com.galvera.Galvera.GalveraTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.GalveraTestSupport;
import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.upload.UploadService;
import com.galvera.Galvera.trimming.EverySession;
import com.galvera.Galvera.trimming.MediaTrackType;
import com.galvera.Galvera.trimming.SessionManager;
import com.galvera.Galvera.view.GalveraScreen;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView.State;
import com.galvera.videoservice.VideoService;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The editor of the Galvera screen on a 12 s recording.
 */
@RunWith(RobolectricTestRunner.class)
public class GalveraEditorTest {
	private static final String SAMPLE = "stubs/com/galvera/Galvera/communication/sample.mp4";
	/**
	 * Records the calls the facade makes on the game's listener.
	 */
	private final GalveraTestSupport.Heard game = new GalveraTestSupport.Heard();
	private GalveraScreen screen;
	private EverySession session;

	@Before
	public void setUp() throws Exception {
		Galvera.initGalvera(game, GalveraTestSupport.host());
		// Every source is 12000 ms long and prepares with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
	}

	/** Records through the facade and opens the Galvera screen with showGalvera(). */
	private GalveraTrimmablePlayerView record() throws Exception {
		Galvera.startRecording();
		// Read between start and stop, while the session is still the active one.
		session = SessionManager.getActiveSession();
		Galvera.stopRecording();
		Galvera.showGalvera();
		// showGalvera only requests the activity; Robolectric builds it from that started intent.
		screen = Robolectric.buildActivity(GalveraScreen.class, started()).setup().get();
		assertTrue(game.calls.contains("shown"));
		await(() -> screen.player != null && screen.player.getState() == State.PREPARED);
		return (GalveraTrimmablePlayerView) screen.player;
	}

	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private View find(String overlay, int id) {
		return screen.player.getOverlay(overlay).getView().findViewById(id);
	}

	private static void drag(View slider, float from, float to) {
		// Down at from, then move and up at to, each x a fraction of the slider's width and y its
		// vertical middle.
		for (float[] step : new float[][] { { MotionEvent.ACTION_DOWN, from }, { MotionEvent.ACTION_MOVE, to }, { MotionEvent.ACTION_UP, to } }) {
			slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, (int) step[0], step[1] * slider.getWidth(), slider.getHeight() / 2f, 0));
		}
	}

	private static void idle(long ms) {
		// Advances the main looper's clock by ms, running the playback and UI work due in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void trimEntersTheTrimmedStateUndoGoesBackAndPlaybackReplaysFromTheMin() throws Exception {
		GalveraTrimmablePlayerView player = record();
		View trim = find("trimmer", R.id.editorTrimButton);
		View undo = find("trimmer", R.id.editorUndoTrimButton);
		View slider = find("trimmer", R.id.editorRangeSlider);
		assertTrue(trim.isShown());
		// Trim stays disabled while the range still covers the whole recording.
		assertFalse(trim.isEnabled());
		drag(slider, 0, 0.5f);
		assertTrue(trim.isEnabled());
		// Dragging back to 0 restores the full range and disables trim again.
		drag(slider, 0.5f, 0);
		assertFalse(trim.isEnabled());
		drag(slider, 0, 0.5f);

		// A camera track whose file is missing and an unreadable microphone track are left out.
		session.getPath(MediaTrackType.CAMERA);
		new File(session.getPath(MediaTrackType.MICROPHONE)).createNewFile();
		trim.performClick();
		await(undo::isShown);
		String trimmed = session.getPathAt(MediaTrackType.SCREEN_TRIMMED, 0);
		// The trimmed file is shorter than the full recording.
		assertTrue(new File(trimmed).length() < new File(session.getPathAt(MediaTrackType.SCREEN, 0)).length());
		// After trimming, the player plays the trimmed file.
		assertEquals(DataSource.toDataSource(trimmed), shadowOf(player.mediaPlayer).getDataSource());
		assertTrue(player.trimmed);
		assertFalse(trim.isShown());

		undo.performClick();
		// Undo removes the trimmed track files and points the player back at the original screen
		// recording.
		assertEquals(0, session.getTrackFiles(MediaTrackType.SCREEN_TRIMMED).size());
		assertEquals(DataSource.toDataSource(session.getPathAt(MediaTrackType.SCREEN, 0)), shadowOf(player.mediaPlayer).getDataSource());
		// Runs posted UI updates so that button visibility reflects the undo.
		idle(0);
		assertTrue(trim.isShown() && !undo.isShown());

		// The range again starts at half the slider, 6000 ms of 12000.
		drag(slider, 0, 0.5f);
		View play = find("editor-playback-buttons", R.id.galveraControlPlayButton);
		View pause = find("editor-playback-buttons", R.id.galveraControlPauseButton);
		View replay = find("editor-playback-buttons", R.id.galveraControlReplayButton);
		play.performClick();
		assertEquals(State.STARTED, player.getState());
		pause.performClick();
		assertEquals(State.PAUSED, player.getState());
		play.performClick();
		// 12000 ms is enough to play through to completion.
		idle(12000);
		assertEquals(State.COMPLETED, player.getState());
		assertTrue(replay.isShown());
		replay.performClick();
		idle(0);
		assertEquals(State.STARTED, player.getState());
		// Replay restarts from the range's minimum: half of 12000 ms is 6000.
		assertEquals(6000, player.getCurrentPosition());
	}

	@Test
	public void shareUploadsTheRecordingThenOffersItOverTheScreenPlayingTheUploadedVideo() throws Exception {
		VideoService server = GalveraTestSupport.server();
		record();
		// Signed in after recording, so the share click can go straight to upload.
		GalveraTestSupport.signIn(server);
		find("editorbuttons", R.id.editorShareButton).performClick();
		Intent[] upload = new Intent[1];
		// Polls until the share has started a service, keeping the intent in a one-slot array that
		// the lambda can write.
		await(() -> (upload[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
		// Robolectric records started services without running them, so the test creates
		// UploadService and delivers the intent itself.
		Robolectric.buildService(UploadService.class, upload[0]).create().startCommand(0, 1);
		Intent[] played = new Intent[1];
		await(() -> {
			// The upload's callbacks start the chooser and the Galvera screen, in either order.
			Intent next = started();
			// The chooser intent has an action and the Galvera screen intent has none, so only an
			// action-less intent is kept; once found, it is not overwritten by later checks.
			played[0] = next != null && next.getAction() == null ? next : played[0];
			return played[0] != null;
		});
		GalveraScreen viewer = Robolectric.buildActivity(GalveraScreen.class, played[0]).setup().get();
		await(() -> viewer.player != null);
		int videoId = ((VideoPlayer) viewer.player).getVideo().id;
		// The bytes the server now serves for the uploaded video must equal the sample file.
		assertArrayEquals(Files.readAllBytes(Paths.get(SAMPLE)),
				new URL("https://m.videoshare.example/videos/" + videoId + "/hd.mp4").openStream().readAllBytes());
	}

	@Test
	public void aRecordingWithoutItsFileLeavesTheSplashWithRetry() throws Exception {
		// A session with no screen file, so loading fails and the splash offers retry.
		session = SessionManager.openNewSession();
		Galvera.showGalvera();
		screen = Robolectric.buildActivity(GalveraScreen.class, started()).setup().get();
		View retry = screen.findViewById(R.id.splashScreenRetryButton);
		assertTrue(retry.isShown());
		// The file exists only after the failure, so the retry has to load it.
		Files.copy(Paths.get(SAMPLE), Paths.get(session.getPath(MediaTrackType.SCREEN)));
		retry.performClick();
		await(() -> screen.player != null && screen.player.getState() == State.PREPARED);
	}
}
