package com.galvera.Galvera.view.videoplayer;

import android.content.Context;

import com.galvera.Galvera.trimming.EverySession;
import com.galvera.Galvera.trimming.MediaTrackType;

/**
 * Plays a recording in the editor: its screen track, or the trimmed one once trimmed.
 */
public class GalveraTrimmablePlayerView extends GalveraGenericVideoPlayerView {
	public EverySession originalSession;
	/** The session has a trimmed screen track that is the one shown. */
	public boolean trimmed = false;
	/** The video loaded is the trimmed one. */
	public boolean trimActive = false;

	public GalveraTrimmablePlayerView(Context context, EverySession session) {
		super(context);
		originalSession = session;
	}

	public EverySession getSession() {
		return originalSession;
	}

	@Override
	public void loadVideo(String path, boolean autoPlay, int startMs) {
		// Copied from trimmed on every load, including loads from outside this class, so
		// trimActive always names the video the player holds.
		trimActive = trimmed;
		super.loadVideo(path, autoPlay, startMs);
	}

	public void enterTrimmedState() {
		// Set before loading, so the override above marks the trimmed video as active.
		trimmed = true;
		// Loads the first path of the trimmed screen track, paused at its start.
		loadVideo(originalSession.getPathAt(MediaTrackType.SCREEN_TRIMMED, 0), false, 0);
	}

	/**
	 * Stops where it is and shows the end, from where replay starts again.
	 */
	public void stopPlayback() {
		if (isPlaying()) {
			mediaPlayer.pause();
		}
		setState(State.COMPLETED);
	}
}
