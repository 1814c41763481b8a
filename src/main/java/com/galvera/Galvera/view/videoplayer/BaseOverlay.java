package com.galvera.Galvera.view.videoplayer;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * A view laid over a GalveraGenericVideoPlayerView. The player sets player, calls
 * onPlayerAttached once all overlays are added, and then the state, progress, buffering, reset and
 * finished hooks. The overlay's view shows in the states held in states (all of them at first).
 */
public abstract class BaseOverlay {
	protected final Context context;
	public GalveraGenericVideoPlayerView player = null;
	/**
	 * EnumSet.allOf: every overlay shows in every state until a subclass hides some.
	 */
	protected final Set<GalveraGenericVideoPlayerView.State> states = EnumSet.allOf(GalveraGenericVideoPlayerView.State.class);
	protected final List<PlayerOverlayListener> listeners = new ArrayList<PlayerOverlayListener>();

	public BaseOverlay(Context context) {
		this.context = context;
	}

	public abstract View getView();

	public abstract String getName();

	public View inflate(int layoutId) {
		return LayoutInflater.from(context).inflate(layoutId, null);
	}

	public Resources getResources() {
		return context.getResources();
	}

	public String getString(int resId) {
		return context.getString(resId);
	}

	/**
	 * The change takes effect at the next state change.
	 */
	public void showInState(GalveraGenericVideoPlayerView.State state) {
		states.add(state);
	}

	public void hideInState(GalveraGenericVideoPlayerView.State state) {
		states.remove(state);
	}

	/**
	 * Hides the view until the player's state shows it.
	 */
	protected void init() {
		// Views start GONE. addOverlays calls onStateChanged right after onPlayerAttached, which
		// shows the view if states holds the current state.
		getView().setVisibility(View.GONE);
	}

	public void addListener(PlayerOverlayListener listener) {
		listeners.add(listener);
	}

	public void removeListener(PlayerOverlayListener listener) {
		listeners.remove(listener);
	}

	public void onPlayerAttached(GalveraGenericVideoPlayerView player) {
	}

	public void onStateChanged(GalveraGenericVideoPlayerView player, GalveraGenericVideoPlayerView.State state) {
		// Visibility follows states alone, so a visibility a subclass sets itself is overridden at
		// each state change.
		getView().setVisibility(states.contains(state) ? View.VISIBLE : View.GONE);
	}

	public void onPlaybackProgress(GalveraGenericVideoPlayerView player, int elapsedMs, int durationMs) {
	}

	public void onDownloadProgress(GalveraGenericVideoPlayerView player, int percent) {
	}

	/**
	 * A seek has completed or new media was loaded.
	 */
	public void onPlaybackReset(GalveraGenericVideoPlayerView player) {
	}

	public void onPlaybackFinished() {
	}

	/**
	 * Another video is about to be loaded.
	 */
	public void onReset() {
	}

	public void rebuild() {
	}
}
