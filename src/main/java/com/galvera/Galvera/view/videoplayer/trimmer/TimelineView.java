/*
 * Provides the bottom timeline overlay: a range slider that tracks playback and seeks on drag,
 * plus elapsed and remaining time labels. Player callbacks move the slider, fill its
 * stream-progress bar and post TimeLabelUpdater tasks at most once every updateIntervalMs. Slider
 * callbacks form a drag sequence: touch down pauses a playing player, each move tries a throttled
 * seek, and touch up forces a final seek if the last move was rejected, then resumes playback. The
 * seeking, seekAccepted, sliderDragging and resumeAfterSeek flags carry state between these
 * callbacks.
 */
package com.galvera.Galvera.view.videoplayer.trimmer;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.view.videoplayer.BaseOverlay;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraRangeSlider;

public final class TimelineView
extends BaseOverlay
implements GalveraRangeSlider.RangeSliderListener {
    private View containerView;
    private GalveraRangeSlider rangeSlider;
    /**
     * Package-private so TimeLabelUpdater can write the labels; findViewById may leave either
     * null, which the updater checks.
     */
    TextView elapsedText;
    TextView remainingText;
    /**
     * Earliest wall-clock time for the next label update; starting at 0 lets the first progress
     * callback update at once.
     */
    private long nextUpdateTime;
    private boolean seeking;
    private int updateIntervalMs = 500;
    private int seekCooldownMs = 220;
    private boolean sliderDragging;
    private boolean seekAccepted;
    private long lastSeekTime = 0;
    private boolean resumeAfterSeek = false;

    public TimelineView(Context context) {
        super(context);
        this.hideInState(GalveraGenericVideoPlayerView.State.ERROR);
        this.hideInState(GalveraGenericVideoPlayerView.State.IDLE);
        this.containerView = this.inflate(R.layout.galvera_video_timeline);
        this.rangeSlider = (GalveraRangeSlider)this.containerView.findViewById(R.id.videoRangeSlider);
        this.rangeSlider.setListener(this);
        this.elapsedText = (TextView)this.containerView.findViewById(R.id.videoTimeElapsedTextView);
        this.remainingText = (TextView)this.containerView.findViewById(R.id.videoTimeLeftTextView);
        this.seeking = false;
        this.sliderDragging = false;
    }

    @Override
    public final void onSliderCancel() {
    }

    @Override
    public final void onSliderLeftChanged(GalveraRangeSlider slider) {
    }

    @Override
    public final void onSliderClick() {
    }

    @Override
    public final void onSliderMoved(GalveraRangeSlider slider) {
        // Only the result of the latest move is kept, and onSliderTouchUp reads it to decide
        // whether a final seek is needed.
        this.seekAccepted = this.seekTo(slider.getValue(), false);
    }

    @Override
    public final void onSliderReset() {
    }

    @Override
    public final void onSliderTouchDown() {
        // Playback is paused for the drag, and resumeAfterSeek records whether to restart it on
        // touch up.
        if (this.player.isPlaying()) {
            this.resumeAfterSeek = true;
            this.player.pause();
        } else {
            this.resumeAfterSeek = false;
        }
        this.sliderDragging = true;
    }

    @Override
    public final void onSliderTouchUp(GalveraRangeSlider slider) {
        if (!this.seekAccepted) {
            // Forced past the seeking flag but still subject to the cooldown, so this final seek
            // can also be skipped.
            this.seekTo(slider.getValue(), true);
        }
        if (this.resumeAfterSeek) {
            this.player.play();
        }
        this.sliderDragging = false;
    }

    @Override
    public final void onSliderRangeChanged(GalveraRangeSlider slider) {
    }

    @Override
    public final void onSliderStart(GalveraRangeSlider slider) {
    }

    @Override
    public final void onPlayerAttached(GalveraGenericVideoPlayerView player) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.containerView.setLayoutParams(layoutParams);
    }

    @Override
    public final void onDownloadProgress(GalveraGenericVideoPlayerView player, int percent) {
        super.onDownloadProgress(player, percent);
        this.rangeSlider.setStreamProgress(percent / 100.0f);
    }

    @Override
    public final void onPlaybackProgress(GalveraGenericVideoPlayerView player, int elapse, int duration) {
        if (!this.sliderDragging) {
            // While dragging, the slider stays where the user holds it; otherwise float division
            // places it, e.g. elapse 30000 of duration 120000 gives 0.25.
            this.rangeSlider.setValue((float)elapse / (float)duration);
        }
        long now = System.currentTimeMillis();
        if (now >= this.nextUpdateTime) {
            this.containerView.post(new TimeLabelUpdater(this, elapse, duration));
            this.nextUpdateTime = System.currentTimeMillis() + this.updateIntervalMs;
        }
    }

    @Override
    public final void onPlaybackReset(GalveraGenericVideoPlayerView player) {
        super.onPlaybackReset(player);
        // Clearing the flag is what lets non-forced seeks from onSliderMoved run again; seekTo
        // sets it and nothing else in this class clears it.
        this.seeking = false;
    }

    // Seeks are throttled to one per cooldown period unless forced
    private boolean seekTo(float fraction, boolean forceSeek) {
        // A seek runs only when no seek is flagged or it is forced, and at least seekCooldownMs
        // have passed since lastSeekTime; fraction 0.25 of an 80000 ms duration seeks to 20000.
        if (!this.seeking || forceSeek) {
            long now = System.currentTimeMillis();
            if (now >= this.lastSeekTime + this.seekCooldownMs) {
                this.seeking = true;
                int position = (int)(fraction * this.player.getDuration());
                this.player.seekTo(position);
                this.lastSeekTime = System.currentTimeMillis();
                return true;
            }
            new StringBuilder("Will not seek: ").append(System.currentTimeMillis()).append(" < ").append(this.seekCooldownMs + this.lastSeekTime);
            return false;
        }
        return false;
    }

    @Override
    public final View getView() {
        return this.containerView;
    }

    @Override
    public final String getName() {
        return "timeline";
    }

}
