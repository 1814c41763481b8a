/*
 * Tests the viewing side of GalveraScreen on a video added to the VideoService test server. open()
 * builds the screen from GalveraScreen.videoIntent and waits for its VideoPlayer. Overlays are
 * looked up by name, and idle() advances the main looper to drive playback, whose timing each test
 * sets through the media player shadow's MediaInfo. The tests cover playback states and labels,
 * likes with sign-in and rollback, the end screen's suggestions, the game's store or launch
 * button, quality, and retry on an unknown video.
 */
package com.galvera.Galvera.view.videoplayer;

import static com.galvera.Galvera.GalveraTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvera.Galvera.GalveraTestSupport;
import com.galvera.Galvera.R;
import com.galvera.Galvera.view.GalveraImageView;
import com.galvera.Galvera.view.GalveraScreen;
import com.galvera.Galvera.view.auth.OAuthActivity;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView.State;
import com.galvera.videoservice.VideoService;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The viewer of the Galvera screen, on a video of the service stand-in (12 s as the media player
 * shadow plays it).
 */
@RunWith(RobolectricTestRunner.class)
public class GalveraViewerTest {
	private VideoService server;
	/**
	 * Owner of every video added; its profile page is what the avatar opens.
	 */
	private VideoService.User maker;
	/**
	 * Id of the first video; the end screen and retry tests rely on videos added later taking the
	 * following ids in steps of one.
	 */
	private int videoId;
	private GalveraScreen screen;

	@Before
	public void setUp() throws Exception {
		server = GalveraTestSupport.server();
		GalveraTestSupport.host();
		// Default media: 12000 ms long, no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
		maker = server.addUser("maker", "pw", "maker-device");
		videoId = server.addVideo(maker, "A long jump", "com.example.game").getInt("id");
	}

	private VideoPlayer open() throws Exception {
		screen = Robolectric.buildActivity(GalveraScreen.class, GalveraScreen.videoIntent(videoId)).setup().get();
		await(() -> screen.player != null);
		return (VideoPlayer) screen.player;
	}

	private <T extends View> T find(String overlay, int id) {
		// Unchecked cast to whatever view type the caller assigns.
		return (T) screen.player.getOverlay(overlay).getView().findViewById(id);
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void touch(View view, float x, int... actions) {
		for (int action : actions) {
			// One event per action, at horizontal position x and the view's vertical middle.
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0));
		}
	}

	private void assertPlaying(String path) {
		// The player's data source must be this path under the server's videos address.
		assertEquals(DataSource.toDataSource("https://m.videoshare.example/videos/" + path),
				shadowOf(screen.player.mediaPlayer).getDataSource());
	}

	private Intent nextStarted() {
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void playPauseSeekWithLabelsSpinnerWhileLoadingOrBufferingAndErrorView() throws Exception {
		// 12000 ms long, taking 500 ms to prepare.
		ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(12000, 500);
		// Playback stalls 2000 ms into the media for 1000 ms.
		media.scheduleBufferUnderrunAtOffset(2000, 1000);
		// An unknown error fires 9000 ms into the media.
		media.scheduleErrorAtOffset(9000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowMediaPlayer.setMediaInfoProvider(source -> media);
		VideoPlayer player = open();
		View spinner = player.getOverlay("loadingspinner").getView();
		assertEquals(State.INIT, player.getState());
		assertTrue(spinner.isShown());
		// Once the 500 ms preparation is over, playback starts by itself and the spinner hides.
		idle(500);
		assertEquals(State.STARTED, player.getState());
		assertFalse(spinner.isShown());

		View play = find("playpausebutton", R.id.galveraControlPlayButton);
		View pause = find("playpausebutton", R.id.galveraControlPauseButton);
		pause.performClick();
		assertEquals(State.PAUSED, player.getState());
		assertTrue(play.isShown() && !pause.isShown());
		play.performClick();
		assertEquals(State.STARTED, player.getState());
		// From position 0, 2000 ms of playback reach the scheduled underrun.
		idle(2000);
		assertEquals(State.BUFFERING, player.getState());
		assertTrue(spinner.isShown());
		// After the 1000 ms stall, playback resumes.
		idle(1000);
		assertEquals(State.STARTED, player.getState());

		View slider = find("timeline", R.id.videoRangeSlider);
		// A tap in the middle of the slider seeks to half of 12000 ms, 6000, without stopping
		// playback.
		touch(slider, slider.getWidth() / 2f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		idle(0);
		assertEquals(State.STARTED, player.getState());
		assertEquals(6000, player.getCurrentPosition());
		Thread.sleep(500); // labels change at most every 500 ms of real time
		// 600 ms more puts the position at 6600 ms: 00:06 elapsed, and 12000 − 6600 = 5400 ms
		// left, shown as -00:05.
		idle(600);
		assertEquals("00:06", ((TextView) find("timeline", R.id.videoTimeElapsedTextView)).getText().toString());
		assertEquals("-00:05", ((TextView) find("timeline", R.id.videoTimeLeftTextView)).getText().toString());

		// 3000 ms more brings the position to 9600 ms, past the error scheduled at 9000.
		idle(3000);
		assertEquals(State.ERROR, player.getState());
		assertTrue(player.getOverlay("errorindicator").getView().isShown());
		// In the error state, both the timeline slider and the spinner are hidden.
		assertFalse(slider.isShown() || spinner.isShown());
	}

	@Test
	public void likeAndUnlikeAfterSignInRollBackOnFailureAndPagesOpen() throws Exception {
		open();
		// Sharing while signed out first opens OAuthActivity.
		find("bottombar", R.id.shareButtonBarButton).performClick();
		assertEquals(OAuthActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Once signed in, the pending share goes on to open the video's share page.
		VideoService.User me = GalveraTestSupport.signIn(server);
		assertEquals("https://m.videoshare.example/videos/" + videoId + "/share", nextStarted().getStringExtra("galvera_url"));

		TextView like = find("bottombar", R.id.likeButtonBarButton);
		like.performClick();
		// The count changes at once, before the server has answered.
		assertEquals("1", like.getText().toString());
		await(() -> me.likes.contains(String.valueOf(videoId)));
		assertIcon(R.drawable.galvera_video_icon_like_active, like.getCompoundDrawables()[0]);
		// With the like removed on the server, the coming DELETE is expected to fail there, so the
		// screen must roll back.
		me.likes.clear();
		like.performClick();
		// The unlike also shows at once, before the rollback.
		assertEquals("0", like.getText().toString());
		assertIcon(R.drawable.galvera_video_icon_like, like.getCompoundDrawables()[0]);
		await(() -> like.getText().toString().equals("1"));
		assertIcon(R.drawable.galvera_video_icon_like_active, like.getCompoundDrawables()[0]);
		// Exactly one PUT and one DELETE reached the likes endpoint, in that order.
		assertEquals("[PUT /me/likes/" + videoId + ", DELETE /me/likes/" + videoId + "]", server.log.stream()
				.filter(line -> line.contains("/likes/")).collect(java.util.stream.Collectors.toList()).toString());

		find("bottombar", R.id.commentButtonBarButton).performClick();
		// The comments page intent is kept and built below, after the avatar check.
		Intent comments = nextStarted();
		find("header", R.id.userAvatarButton).performClick();
		assertEquals("https://m.videoshare.example/users/" + maker.id, nextStarted().getStringExtra("galvera_url"));
		GalveraScreen page = Robolectric.buildActivity(GalveraScreen.class, comments).setup().get();
		WebView web = page.findViewById(R.id.galveraAuthWebView);
		// The comments page loads the video's page in its web view.
		assertEquals("https://m.videoshare.example/videos/" + videoId, shadowOf(web).getLastLoadedUrl());
		page.findViewById(R.id.galveraTopBarBackButton).performClick();
		assertTrue(page.isFinishing());
	}

	private void assertIcon(int expected, android.graphics.drawable.Drawable icon) {
		// Drawables are compared by constant state, since each getDrawable call returns a new
		// object.
		assertEquals(screen.getResources().getDrawable(expected).getConstantState(), icon.getConstantState());
	}

	@Test
	public void endscreenSuggestsEightVideosWithThumbnailsPlaysThePickedOneAndReplays() throws Exception {
		// Nine more videos, one more than the eight suggestions the end screen shows.
		for (int i = 0; i < 9; i++) {
			server.addVideo(maker, "Other " + i, null);
		}
		VideoPlayer player = open();
		View endscreen = player.getOverlay("endscreen").getView();
		assertFalse(endscreen.isShown());
		// 12000 ms plays the video to its end.
		idle(12000);
		assertEquals(State.COMPLETED, player.getState());
		assertTrue(endscreen.isShown());
		LinearLayout suggestions = find("endscreen", R.id.endscreenVideoContainer);
		// Waits for all eight entries and for the last entry's thumbnail to be loaded.
		await(() -> suggestions.getChildCount() == 8
				&& ((GalveraImageView) suggestions.getChildAt(7).findViewById(R.id.endscreenThumb)).getDrawable() != null);
		assertTrue(server.log.contains("GET /videos/" + (videoId + 8) + "/medium.png"));

		// Suggestion i is expected to be video videoId + i + 1: index 2 gives videoId + 3, and
		// index 7 matches the thumbnail of videoId + 8 fetched above.
		suggestions.getChildAt(2).performClick();
		assertEquals(videoId + 3, player.getVideo().id);
		assertPlaying((videoId + 3) + "/hd.mp4");
		idle(12000);
		// Replay stays on the picked video rather than the first one.
		find("endscreen", R.id.galveraControlReplayButton).performClick();
		assertEquals(videoId + 3, player.getVideo().id);
		idle(0);
		assertEquals(State.STARTED, player.getState());
		// After replay, the end screen is hidden again.
		assertFalse(endscreen.isShown());
	}

	@Test
	public void theGameOpensInTheStoreOrLaunchesAndQualityTogglesStreamAndIcon() throws Exception {
		VideoPlayer player = open();
		TextView install = find("header", R.id.installButton);
		// The game package is not installed yet, so the button offers to get it.
		assertEquals("Get the game", install.getText().toString());
		install.performClick();
		// Opening the store pauses playback.
		idle(0);
		assertEquals(State.PAUSED, player.getState());
		assertEquals("market://details?id=com.example.game", nextStarted().getDataString());

		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.game";
		// The game package plus a launcher activity for it make the game count as installed.
		shadowOf(screen.getPackageManager()).installPackage(game);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new android.content.pm.ActivityInfo();
		launcher.activityInfo.packageName = "com.example.game";
		launcher.activityInfo.name = "com.example.game.Main";
		shadowOf(screen.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.game"), launcher);
		// The same video is set again before the end screen is checked with the game installed.
		player.setVideo(player.getVideo());
		idle(12000);
		assertEquals("Play the game", ((TextView) find("endscreen", R.id.endscreenInstallButtonText)).getText().toString());
		find("endscreen", R.id.endscreenInstallButton).performClick();
		// With the game installed, the end screen's button launches its launcher activity.
		assertEquals("com.example.game.Main", nextStarted().getComponent().getClassName());

		ImageButton quality = find("bottombar", R.id.videoQualityButtonBarButton);
		// HD is the starting quality.
		assertIcon(R.drawable.galvera_video_icon_hd_on, quality.getDrawable());
		quality.performClick();
		// Toggling switches to SD, which changes the stream and the icon.
		assertEquals(VideoPlayer.QUALITY_SD, player.getQuality());
		assertPlaying(videoId + "/sd.mp4");
		assertIcon(R.drawable.galvera_video_icon_hd_off, quality.getDrawable());
		quality.performClick();
		assertPlaying(videoId + "/hd.mp4");
		assertIcon(R.drawable.galvera_video_icon_hd_on, quality.getDrawable());
	}

	@Test
	public void anUnknownVideoLeavesTheSplashWithRetry() throws Exception {
		// One past the only video on the server, so loading fails.
		videoId++;
		screen = Robolectric.buildActivity(GalveraScreen.class, GalveraScreen.videoIntent(videoId)).setup().get();
		View retry = screen.findViewById(R.id.splashScreenRetryButton);
		await(retry::isShown);
		assertEquals("Connection failed", ((TextView) screen.findViewById(R.id.splashScreenStatusText)).getText().toString());
		// The next video added takes this id, so the retry finds it.
		server.addVideo(maker, "Uploaded late", null);
		retry.performClick();
		await(() -> screen.player != null);
		assertEquals(videoId, ((VideoPlayer) screen.player).getVideo().id);
	}
}
