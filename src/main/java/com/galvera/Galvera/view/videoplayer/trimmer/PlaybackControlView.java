/*
 * Shows a centred play, pause or replay control over the video player, named
 * "editor-playback-buttons". onStateChanged decides which single button is visible. onClick
 * ignores which button was pressed and acts on the player's current state: it pauses when STARTED,
 * plays when paused, prepared or stopped, and restarts when COMPLETED. When attached, it places
 * itself below the "editorbuttons" overlay if the player has one.
 */
package com.galvera.Galvera.view.videoplayer.trimmer;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.view.videoplayer.BaseOverlay;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView.State;
import com.galvera.Galvera.view.videoplayer.GalveraRangeSlider;
import com.galvera.Galvera.view.videoplayer.GalveraTrimmablePlayerView;
import com.galvera.Galvera.view.videoplayer.PlayerOverlayListener;

public final class PlaybackControlView extends BaseOverlay implements View.OnClickListener, PlayerOverlayListener {

    private View container;
    private View playButton, pauseButton, replayButton;

    public PlaybackControlView(Context context) {
        super(context);

        hideInState(State.ERROR);
        hideInState(State.IDLE);
        hideInState(State.INIT);

        container = inflate(R.layout.galvera_editor_playback_control);

        playButton = container.findViewById(R.id.galveraControlPlayButton);
        pauseButton = container.findViewById(R.id.galveraControlPauseButton);
        replayButton = container.findViewById(R.id.galveraControlReplayButton);

        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        replayButton.setOnClickListener(this);

        // All three start hidden, and none is visible until the first onStateChanged call chooses
        // one.
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.GONE);
        replayButton.setVisibility(View.GONE);

        // These params only hold until onPlayerAttached, which replaces them with its own set.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(params);
    }

    @Override
    public final void onPlayerAttached(GalveraGenericVideoPlayerView player) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);

        // The name must match EditorButtonsView.getName. When that overlay or its view is missing,
        // the container simply fills the parent with no BELOW rule.
        BaseOverlay editorButtons = player.getOverlay("editorbuttons");
        if (editorButtons != null && editorButtons.getView() != null)
            params.addRule(RelativeLayout.BELOW, editorButtons.getView().getId());

        // Params are set before super.onPlayerAttached, so they are already in place when the base
        // attach runs.
        container.setLayoutParams(params);
        super.onPlayerAttached(player);
    }

    @Override
    public final void onStateChanged(GalveraGenericVideoPlayerView player, State state) {
        switch (state) {
            case IDLE:
            case INIT:
            case STARTED:
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                replayButton.setVisibility(View.GONE);
                break;
            case PAUSED:
            case PREPARED:
            case STOPPED:
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                replayButton.setVisibility(View.GONE);
                break;

            case COMPLETED:
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.GONE);
                replayButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // The visibility switch runs before the base handler, and any state without a case here
        // falls to default and leaves the buttons as they were.
        super.onStateChanged(player, state);
    }

    @Override
    public final View getView() {
        return container;
    }

    @Override
    public final String getName() {
        return "editor-playback-buttons";
    }

    @Override
    public final void onClick(View view) {
        // Because the action depends only on the state, tapping any of the three buttons in a
        // given state does the same thing.
        switch (this.player.getState()) {
            case STARTED:
                this.player.pause();
                break;

            case PAUSED:
            case PREPARED:
            case STOPPED:
                this.player.play();
                break;

            // Replays only if a "trimmer" overlay exists. The cast below requires the player to be
            // an GalveraTrimmablePlayerView whenever a slider is present.
            case COMPLETED:
                EditorTrimmer trimmer = (EditorTrimmer) this.player.getOverlay("trimmer");
                if (trimmer != null) {
                    GalveraRangeSlider slider = trimmer.rangeSlider;
                    if (slider != null && !((GalveraTrimmablePlayerView) this.player).trimActive) {
                        // getMinValue is scaled by the duration and truncated toward zero; for
                        // example, 0.25 with a duration of 8000 seeks to 2000. When the slider is
                        // null or trimActive is true, the else branch seeks to 0 instead.
                        this.player.seekTo((int) (slider.getMinValue() * this.player.getDuration()));
                    }else{
                        this.player.seekTo(0);
                    }

                    // Play is called only when the player is not already playing after the seek.
                    if (!this.player.isPlaying()) {
                        this.player.play();
                    }
                }
                break;

            default:
                break;
        }
    }
}
