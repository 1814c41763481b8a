/*
 * Picks one of three contents from the intent extras: a web page when URL is present, else the
 * viewer for a service video when VIDEO_ID is nonzero, else the editor on the latest recording's
 * screen track. onRetry puts a splash in root and starts the load. The recording callbacks
 * (onFileReady, onError with a track type) and the ApiClient callbacks (onSuccess, onError) then
 * either swap the splash for a player through show, or set the splash to FAILED, whose retry calls
 * onRetry again. The game's listener, when set, hears when the screen is shown and when it
 * finishes.
 */
package com.galvera.Galvera.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.ActivityTracker;
import com.galvera.Galvera.communication.GalveraWebViewClient;
import com.galvera.Galvera.communication.http.ApiClient;
import com.galvera.Galvera.communication.http.ObjectResponseHandler;
import com.galvera.Galvera.model.Video;
import com.galvera.Galvera.trimming.EverySession;
import com.galvera.Galvera.trimming.MediaTrackType;
import com.galvera.Galvera.trimming.SessionManager;
import com.galvera.Galvera.trimming.TrimmingCallback;
import com.galvera.Galvera.view.splash.SplashListener;
import com.galvera.Galvera.view.splash.SplashScreenView;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraTrimmablePlayerView;
import com.galvera.Galvera.view.videoplayer.VideoPlayer;
import com.galvera.Galvera.view.videoplayer.trimmer.BottomBarView;
import com.galvera.Galvera.view.videoplayer.trimmer.EditorButtonsView;
import com.galvera.Galvera.view.videoplayer.trimmer.EditorTrimmer;
import com.galvera.Galvera.view.videoplayer.trimmer.EndscreenView;
import com.galvera.Galvera.view.videoplayer.trimmer.ErrorView;
import com.galvera.Galvera.view.videoplayer.trimmer.LoadingSpinnerView;
import com.galvera.Galvera.view.videoplayer.trimmer.PlayPauseButtonView;
import com.galvera.Galvera.view.videoplayer.trimmer.PlaybackControlView;
import com.galvera.Galvera.view.videoplayer.trimmer.ProcessingView;
import com.galvera.Galvera.view.videoplayer.trimmer.TimelineView;
import com.galvera.Galvera.view.videoplayer.trimmer.VideoHeaderView;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * The Galvera screen. As Galvera.showGalvera() opens it, it shows the editor on the latest
 * recording; with a video id it plays that video of the service in the viewer; with a URL it shows
 * that Galvera web page (ViewLauncher). The splash covers it while the recording or the video
 * loads, and offers a retry when that fails.
 */
public final class GalveraScreen extends GalveraView implements SplashListener, TrimmingCallback, ObjectResponseHandler {
	/**
	 * Intent extra keys: videoIntent sets VIDEO_ID, and ViewLauncher sets URL and the two bar
	 * flags.
	 */
	static final String VIDEO_ID = "galvera_video_id";
	static final String URL = "galvera_url";
	static final String SHOW_TOP_BAR = "galvera_show_top_bar";
	static final String SHOW_BACK_BUTTON = "galvera_show_back_button";

	private RelativeLayout root = null;
	private SplashScreenView splash = null;
	public GalveraGenericVideoPlayerView player = null;

	/**
	 * The screen playing the video with this id.
	 */
	public static Intent videoIntent(int videoId) {
		return new Intent(ActivityTracker.getContext(), GalveraScreen.class).putExtra(VIDEO_ID, videoId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ActivityTracker.isListenerSet()) {
			ActivityTracker.getListener().onGalveraShown();
		}
		// The page path returns before root is created, so root stays null here; onRetry is
		// reached only on the other path, where the splash listener exists.
		if (getIntent().hasExtra(URL)) {
			showPage();
			return;
		}
		root = new RelativeLayout(this);
		setContentView(root);
		onRetry();
	}

	/**
	 * Tells the game that the screen ended, whatever ended it.
	 */
	@Override
	protected void onDestroy() {
		// isFinishing is false when the activity is destroyed only to be recreated, as on a
		// configuration change, so the game hears onGalveraHidden once, when the screen really
		// ends.
		if (isFinishing() && ActivityTracker.isListenerSet()) {
			ActivityTracker.getListener().onGalveraHidden();
		}
		super.onDestroy();
	}

	/**
	 * Loads the recording or the video (again).
	 */
	@Override
	public void onRetry() {
		// Clears a previous splash or player, so a retry starts from a fresh splash in the same
		// root.
		root.removeAllViews();
		splash = new SplashScreenView(this);
		splash.listener = this;
		root.addView(splash.contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 0 is the default for a missing extra, so it also means no video. An id wins over the
		// recording, though the recording is looked up either way; with neither, the splash fails
		// at once.
		int videoId = getIntent().getIntExtra(VIDEO_ID, 0);
		EverySession recording = SessionManager.getLatestSession();
		if (videoId != 0) {
			ApiClient.request(ApiClient.HttpMethod.GET, "/videos/" + videoId, (HttpEntity) null, this);
		} else if (recording == null) {
			splash.setState(SplashScreenView.SplashState.FAILED);
		} else {
			recording.requestTrackFile(MediaTrackType.SCREEN, this);
		}
	}

	/**
	 * The editor on the recording's screen track.
	 */
	@Override
	public void onFileReady(MediaTrackType type, String path) {
		// show puts the editor into root, then loadVideo with autoPlay false and startMs 0
		// prepares it paused at the beginning.
		GalveraTrimmablePlayerView editor = new GalveraTrimmablePlayerView(this, SessionManager.getLatestSession());
		editor.addOverlays(new EditorButtonsView(this), new TimelineView(this), new EditorTrimmer(this),
				new PlaybackControlView(this), new ProcessingView(this), new LoadingSpinnerView(this));
		show(editor);
		editor.loadVideo(path, false, 0);
	}

	@Override
	public void onError(MediaTrackType type, Exception exception) {
		// The failed splash offers a retry, which calls onRetry and loads again from scratch.
		splash.setState(SplashScreenView.SplashState.FAILED);
	}

	/**
	 * The viewer on the video's answer.
	 */
	@Override
	public void onSuccess(Object response) {
		// The cast relies on ApiClient handing this request a JSONObject and throws on any other
		// type.
		VideoPlayer viewer = new VideoPlayer(this);
		viewer.addOverlays(new BottomBarView(this), new VideoHeaderView(this), new TimelineView(this),
				new PlayPauseButtonView(this), new LoadingSpinnerView(this), new EndscreenView(this), new ErrorView(this));
		show(viewer);
		viewer.setVideo(new Video((JSONObject) response));
	}

	@Override
	public void onError(Exception e) {
		splash.setState(SplashScreenView.SplashState.FAILED);
	}

	@Override
	public void onProgress(long progress) {
	}

	/**
	 * Replaces whatever root holds, the splash included, and records the new player in the public
	 * player field.
	 */
	private void show(GalveraGenericVideoPlayerView shown) {
		root.removeAllViews();
		root.addView(shown, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		player = shown;
	}

	/**
	 * The page in a GalveraWebView under the top bar, when it is asked for; its back button ends
	 * the screen.
	 */
	private void showPage() {
		View page = getLayoutInflater().inflate(R.layout.galvera_auth_layout, null);
		// Both flags default to true when the intent lacks them.
		page.findViewById(R.id.galveraAuthTopBar).setVisibility(getIntent().getBooleanExtra(SHOW_TOP_BAR, true) ? View.VISIBLE : View.GONE);
		View back = page.findViewById(R.id.galveraTopBarBackButton);
		back.setVisibility(getIntent().getBooleanExtra(SHOW_BACK_BUTTON, true) ? View.VISIBLE : View.GONE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Code 0 and an empty bundle go to the listener given to ActivityLauncher.start,
				// then the screen finishes.
				sendResult(0, new Bundle());
			}
		});
		GalveraWebView webView = (GalveraWebView) page.findViewById(R.id.galveraAuthWebView);
		webView.setWebViewClient(new GalveraWebViewClient());
		webView.loadUrl(getIntent().getStringExtra(URL));
		setContentView(page);
	}
}
