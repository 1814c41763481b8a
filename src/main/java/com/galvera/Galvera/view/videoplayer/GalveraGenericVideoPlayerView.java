/*
 * Wraps one MediaPlayer that draws on a SurfaceView, the first child, with overlay views stacked
 * above it by addOverlays. Each state change goes through setState, which notifies the overlays
 * and, on STARTED, starts a self-reposting progress loop on the main looper that ends once the
 * state leaves STARTED. MediaPlayer callbacks drive the state: loadVideo resets and prepares
 * asynchronously, onPrepared seeks and plays as loadVideo asked, and buffering, completion and
 * errors move it to BUFFERING, COMPLETED or ERROR. Calls that need prepared media are dropped,
 * deferred or cancel a pending start until prepared is true.
 */
package com.galvera.Galvera.view.videoplayer;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * A video player over the framework's MediaPlayer, drawing on a SurfaceView, with overlays laid
 * over the picture. It tells the overlays of its state, of the playback position (every 250 ms
 * while playing), of buffering, of each completed seek and of the end of playback.
 */
public class GalveraGenericVideoPlayerView extends RelativeLayout implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener, SurfaceHolder.Callback {

	/**
	 * This class sets IDLE (initially), INIT, BUFFERING, PREPARED, STARTED, PAUSED, COMPLETED and
	 * ERROR; subclasses can reach the others through the protected setState.
	 */
	public enum State {
		IDLE,
		INIT,
		BUFFERING,
		PREPARED,
		STARTED,
		PAUSED,
		STOPPED,
		COMPLETED,
		ERROR,
		RECORDING
	}

	/**
	 * Four progress reports a second while playing.
	 */
	private static final int PROGRESS_INTERVAL_MS = 250;

	protected final ArrayList<BaseOverlay> overlays = new ArrayList<BaseOverlay>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	protected final MediaPlayer mediaPlayer = new MediaPlayer();
	private State state = State.IDLE;
	/**
	 * prepared guards every MediaPlayer call that needs prepared media; playWhenPrepared and
	 * startWhenPrepared hold requests made before that.
	 */
	private boolean prepared = false;
	private boolean playWhenPrepared = false;
	private int startWhenPrepared = 0;

	private final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			// The loop reposts itself only while STARTED, so leaving that state stops it at its
			// next run; the copied list lets overlays add or remove overlays during a callback.
			if (state == State.STARTED) {
				int position = mediaPlayer.getCurrentPosition();
				int duration = getDuration();
				for (BaseOverlay overlay : new ArrayList<BaseOverlay>(overlays)) {
					overlay.onPlaybackProgress(GalveraGenericVideoPlayerView.this, position, duration);
				}
				handler.postDelayed(this, PROGRESS_INTERVAL_MS);
			}
		}
	};

	public GalveraGenericVideoPlayerView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
		SurfaceView surface = new SurfaceView(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(CENTER_IN_PARENT);
		// Added first, so overlays added later draw above the picture.
		addView(surface, params);
		surface.getHolder().addCallback(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
	}

	/**
	 * Adds the overlays in this order, then lets each lay itself out against the others.
	 */
	public void addOverlays(BaseOverlay... added) {
		for (BaseOverlay overlay : added) {
			overlay.player = this;
			overlays.add(overlay);
			addView(overlay.getView());
		}
		// A second pass, so that by onPlayerAttached every overlay of the call is in the list and
		// getOverlay can find it; onStateChanged with the current state sets each one's first
		// visibility.
		for (BaseOverlay overlay : added) {
			overlay.onPlayerAttached(this);
			overlay.onStateChanged(this, state);
		}
	}

	/**
	 * The overlay with this name, or null.
	 */
	public BaseOverlay getOverlay(String name) {
		for (BaseOverlay overlay : overlays) {
			// The first overlay added with a name wins over any later duplicate.
			if (overlay.getName().equals(name)) {
				return overlay;
			}
		}
		return null;
	}

	/**
	 * Opens the file or URL; playback starts once it is prepared when autoPlay is set, at startMs.
	 */
	public void loadVideo(String path, boolean autoPlay, int startMs) {
		for (BaseOverlay overlay : overlays) {
			overlay.onReset();
		}
		// reset returns the player to idle, which setDataSource needs. For example,
		// loadVideo(path, true, 5000) goes INIT, then in onPrepared PREPARED, seekTo(5000) and
		// play, which sets STARTED.
		mediaPlayer.reset();
		prepared = false;
		playWhenPrepared = autoPlay;
		startWhenPrepared = startMs;
		setState(State.INIT);
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// A bad path or source ends in ERROR; the overlays still get onPlaybackReset below.
			setState(State.ERROR);
		}
		for (BaseOverlay overlay : overlays) {
			overlay.onPlaybackReset(this);
		}
	}

	public void play() {
		if (prepared) {
			mediaPlayer.start();
			setState(State.STARTED);
		} else {
			// Before preparation, play only records the wish, and onPrepared acts on it.
			playWhenPrepared = true;
		}
	}

	public void pause() {
		if (prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			setState(State.PAUSED);
		} else {
			// When nothing is playing, pause cancels a pending autoplay instead.
			playWhenPrepared = false;
		}
	}

	public void seekTo(int ms) {
		// A seek before preparation is dropped, not stored; the starting point goes through
		// startWhenPrepared instead.
		if (prepared) {
			mediaPlayer.seekTo(ms);
		}
	}

	public boolean isPlaying() {
		return prepared && mediaPlayer.isPlaying();
	}

	/**
	 * In milliseconds; 0 until the media is prepared.
	 */
	public int getDuration() {
		return prepared ? mediaPlayer.getDuration() : 0;
	}

	public int getCurrentPosition() {
		return prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	public State getState() {
		return state;
	}

	/**
	 * A tap on a control; the overlays stay as the state shows them, so nothing changes here.
	 */
	public void onUserInteraction() {
	}

	protected void setState(State newState) {
		// Repeated states are ignored, so overlays are not told twice.
		if (newState == state) {
			return;
		}
		state = newState;
		for (BaseOverlay overlay : new ArrayList<BaseOverlay>(overlays)) {
			overlay.onStateChanged(this, newState);
		}
		if (newState == State.STARTED) {
			// Removing the callback first keeps a single loop running when STARTED is set again,
			// for example after PAUSED.
			handler.removeCallbacks(progressUpdater);
			handler.post(progressUpdater);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		setState(State.PREPARED);
		// startMs 0 means the beginning, so no seek is made.
		if (startWhenPrepared > 0) {
			seekTo(startWhenPrepared);
		}
		if (playWhenPrepared) {
			play();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		setState(State.COMPLETED);
		for (BaseOverlay overlay : new ArrayList<BaseOverlay>(overlays)) {
			overlay.onPlaybackFinished();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		prepared = false;
		setState(State.ERROR);
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			setState(State.BUFFERING);
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			// After buffering, the state follows whether the player is actually playing; STARTED
			// restarts the progress loop through setState.
			setState(mediaPlayer.isPlaying() ? State.STARTED : State.PAUSED);
		}
		return false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		for (BaseOverlay overlay : overlays) {
			overlay.onDownloadProgress(this, percent);
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// Each completed seek reaches the overlays as a playback reset.
		for (BaseOverlay overlay : overlays) {
			overlay.onPlaybackReset(this);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The display is attached and detached with the surface, so the player never holds a
		// destroyed surface.
		mediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mediaPlayer.setDisplay(null);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// mediaPlayer is final and never recreated, so once detached and released the view has no
		// usable player.
		handler.removeCallbacks(progressUpdater);
		mediaPlayer.release();
	}
}
