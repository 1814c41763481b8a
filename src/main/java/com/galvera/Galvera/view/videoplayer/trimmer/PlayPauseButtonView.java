/*
 * Supplies the centered play/pause control overlay, inflated from a layout that holds play, pause
 * and replay buttons. The constructor hides the overlay in five player states and wires the two
 * active buttons to onClick. onClick reports a named event when the player is a VideoPlayer and
 * then drives the player. onStateChanged swaps which of the two buttons is visible before passing
 * the state on to the base class.
 */
package com.galvera.Galvera.view.videoplayer.trimmer;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.GalveraEvents;
import com.galvera.Galvera.view.videoplayer.BaseOverlay;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.VideoPlayer;

public final class PlayPauseButtonView
extends BaseOverlay
implements View.OnClickListener {
    private View controlsView;
    private View pauseButton;
    private View playButton;
    private View replayButton;

    public PlayPauseButtonView(Context context) {
        super(context);
        // Registers the five states in which this overlay is hidden; INIT and BUFFERING are the
        // states the loading spinner overlay registers for itself.
        this.hideInState(GalveraGenericVideoPlayerView.State.ERROR);
        this.hideInState(GalveraGenericVideoPlayerView.State.IDLE);
        this.hideInState(GalveraGenericVideoPlayerView.State.BUFFERING);
        this.hideInState(GalveraGenericVideoPlayerView.State.INIT);
        this.hideInState(GalveraGenericVideoPlayerView.State.COMPLETED);
        this.controlsView = this.inflate(R.layout.galvera_video_control_buttons);
        this.playButton = this.controlsView.findViewById(R.id.galveraControlPlayButton);
        this.pauseButton = this.controlsView.findViewById(R.id.galveraControlPauseButton);
        this.replayButton = this.controlsView.findViewById(R.id.galveraControlReplayButton);
        // The replay button starts hidden and gets no click listener, so onClick only ever matches
        // play or pause.
        this.replayButton.setVisibility(View.GONE);
        this.playButton.setOnClickListener(this);
        this.pauseButton.setOnClickListener(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.controlsView.setLayoutParams(layoutParams);
    }

    @Override
    public final void onStateChanged(GalveraGenericVideoPlayerView player, GalveraGenericVideoPlayerView.State state) {
        // Exactly one of play and pause is made visible: play where playback can be started
        // (PAUSED, PREPARED, STOPPED), pause while STARTED; other states leave the current pair as
        // it is.
        switch (state) {
            case PAUSED:
            case PREPARED:
            case STOPPED: {
                this.pauseButton.setVisibility(View.GONE);
                this.playButton.setVisibility(View.VISIBLE);
                break;
            }
            case STARTED: {
                this.pauseButton.setVisibility(View.VISIBLE);
                this.playButton.setVisibility(View.GONE);
                break;
            }
            default: {
                break;
            }
        }
        // The base class still receives every state, including those the switch ignores.
        super.onStateChanged(player, state);
    }

    @Override
    public final View getView() {
        return this.controlsView;
    }

    @Override
    public final String getName() {
        return "playpausebutton";
    }

    @Override
    public final void onClick(View view) {
        if (view == this.pauseButton) {
            // The event is only sent when the player is a VideoPlayer, but pause is called on any
            // player type; the play branch below follows the same rule.
            if (this.player instanceof VideoPlayer) {
                GalveraEvents.sendEvent(this.player, "pauseButtonPressed", null);
            }
            this.player.pause();
        } else if (view == this.playButton) {
            if (this.player instanceof VideoPlayer) {
                GalveraEvents.sendEvent(this.player, "playButtonPressed", null);
            }
            this.player.play();
        }
    }

}
