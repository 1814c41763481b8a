/*
 * Puts a range slider over the video so the user can pick part of it, then cuts the session's
 * tracks to that range. Slider callbacks pause playback and seek through the throttled seekTo.
 * They keep the trim button enabled only while a narrower range is chosen. Playback progress moves
 * the slider value and stops playback once it reaches the max handle. Pressing trim turns the
 * slider fractions into seconds, picks the tracks to cut and passes them to trimSegments, which
 * runs one VideoTrimmer at a time. The dragging and seeking flags are shared between the slider
 * callbacks, the progress callback and the seek throttle.
 */
package com.galvera.Galvera.view.videoplayer.trimmer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coremedia.iso.IsoFile;
import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.GalveraEvents;
import com.galvera.Galvera.trimming.EverySession;
import com.galvera.Galvera.trimming.MediaTrackType;
import com.galvera.Galvera.trimming.SessionManager;
import com.galvera.Galvera.trimming.TrimCallback;
import com.galvera.Galvera.trimming.VideoTrimmer;
import com.galvera.Galvera.view.videoplayer.BaseOverlay;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraRangeSlider;
import com.galvera.Galvera.view.videoplayer.GalveraTrimmablePlayerView;
import com.googlecode.mp4parser.FileDataSourceImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public final class EditorTrimmer extends BaseOverlay implements GalveraRangeSlider.Listener {

    ImageButton trimButton;
    ImageButton undoTrimButton;
    TextView elapsedTimeTextView;
    TextView timeLeftTextView;
    GalveraRangeSlider rangeSlider;
    private View trimmerView;
    /**
     * Minimum gap in milliseconds between two posted updates of the time labels.
     */
    private int updateIntervalMs;
    /**
     * Earliest wall-clock time at which the next label update may be posted; it holds a deadline,
     * not the time of the last post.
     */
    private long lastUpdateTime;
    /**
     * Milliseconds that must pass after one seek before seekTo will issue another.
     */
    private int seekCooldownMs;
    private long lastSeekTime;
    /**
     * Set when a seek is issued and cleared only by the constructor and onPlaybackReset; while it
     * is set, only overriding seeks get through.
     */
    private boolean seeking;
    /**
     * True while a handle or the value thumb is held, so that playback progress leaves the slider
     * value alone.
     */
    private boolean dragging;
    /**
     * Result of the last throttled seek from a min-handle move; on release a refused seek is
     * retried with override.
     */
    private boolean minSeekAccepted;
    /**
     * Result of the last throttled seek from a value-thumb move, used the same way on value
     * release.
     */
    private boolean valueSeekAccepted;
    /**
     * Records whether playback was running when the value thumb was grabbed, so that release can
     * resume it.
     */
    private boolean wasPlayingBeforeDrag;

    public EditorTrimmer(Context context) {
        super(context);
        this.updateIntervalMs = 500;
        this.seekCooldownMs = 220;
        this.lastSeekTime = 0L;
        this.wasPlayingBeforeDrag = false;
        // The overlay is hidden while the player is in the error or idle state.
        this.hideInState(GalveraGenericVideoPlayerView.State.ERROR);
        this.hideInState(GalveraGenericVideoPlayerView.State.IDLE);
        this.trimmerView = this.inflate(R.layout.galvera_editor_trimmer);
        this.rangeSlider = (GalveraRangeSlider) this.trimmerView.findViewById(R.id.editorRangeSlider);
        this.rangeSlider.setAllowMinMaxExceedValue(true);
        this.rangeSlider.setListener(this);
        this.elapsedTimeTextView = (TextView) this.trimmerView.findViewById(R.id.editorTimeElapsedTextView);
        this.timeLeftTextView = (TextView) this.trimmerView.findViewById(R.id.editorTimeLeftTextView);
        this.trimButton = (ImageButton) this.trimmerView.findViewById(R.id.editorTrimButton);
        this.trimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The button is disabled at once so that a second tap cannot start another trim
                // while this one is being set up.
                v.setEnabled(false);
                GalveraEvents.sendEvent(EditorTrimmer.this.player, "trimButtonPressed");
                final EverySession session = ((GalveraTrimmablePlayerView) EditorTrimmer.this.player).getSession();
                // A trim starts only when the session has no trimmed camera, microphone or screen
                // tracks yet, so an already trimmed session is left as it is.
                if (session != null && session.getTrackFiles(MediaTrackType.CAMERA_TRIMMED).size() <= 0 && session.getTrackFiles(MediaTrackType.MICROPHONE_TRIMMED).size() <= 0 && session.getTrackFiles(MediaTrackType.SCREEN_TRIMMED).size() <= 0) {
                    // Slider values are fractions of the duration in milliseconds, so dividing by
                    // 1000 gives seconds; for example, a 60000 ms video with min 0.25 and max 0.75
                    // gives start 15.0 and end 45.0.
                    double start = EditorTrimmer.this.player.getDuration() * EditorTrimmer.this.rangeSlider.getMinValue() / 1000.0f;
                    double end = EditorTrimmer.this.player.getDuration() * EditorTrimmer.this.rangeSlider.getMaxValue() / 1000.0f;
                    // Pairs of a source track and the trimmed track it produces; trimSegments
                    // takes them from the front.
                    final ArrayList segments = new ArrayList<android.util.Pair<MediaTrackType, MediaTrackType>>();
                    FileDataSourceImpl source;
                    if (session.getTrackFiles(MediaTrackType.CAMERA).size() > 0) {
                        source = null;
                        try {
                            source = new FileDataSourceImpl(new File(session.getTrackFiles(MediaTrackType.CAMERA).get(0).toString()));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        // A missing or unreadable file (no data source or no movie box) leaves
                        // the length at 0, so the track is skipped.
                        double commentaryLength = 0.0;
                        // Track length in seconds is the movie header duration divided by its
                        // timescale, and subtracting start leaves what remains after the cut
                        // begins; a duration of 90000 at timescale 1000 with start 15.0 gives
                        // 75.0.
                        try (IsoFile mp4Movie = new IsoFile(source)) {
                            commentaryLength = (double)mp4Movie.getMovieBox().getMovieHeaderBox().getDuration() / (double)mp4Movie.getMovieBox().getMovieHeaderBox().getTimescale() - start;
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        // The camera track is trimmed only when at least 2 seconds of it remain
                        // after start.
                        if (commentaryLength < 2.0)
                            new StringBuilder("Facecam commentary length is under 2 seconds. Duration: ").append(commentaryLength);
                        else
                            segments.add(new android.util.Pair<MediaTrackType, MediaTrackType>(MediaTrackType.CAMERA, MediaTrackType.CAMERA_TRIMMED));
                    }
                    if (session.getTrackFiles(MediaTrackType.MICROPHONE).size() > 0) {
                        source = null;
                        try {
                            source = new FileDataSourceImpl(new File(session.getTrackFiles(MediaTrackType.MICROPHONE).get(0).toString()));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        double commentaryLength = 0.0;
                        try (IsoFile mp4Movie = new IsoFile(source)) {
                            // The same length check as for the camera: the remaining length after
                            // start must reach 2 seconds.
                            commentaryLength = (double)mp4Movie.getMovieBox().getMovieHeaderBox().getDuration() / (double)mp4Movie.getMovieBox().getMovieHeaderBox().getTimescale() - start;
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        if (commentaryLength < 2.0)
                            new StringBuilder("Microphone commentary length is under 2 seconds. Duration: ").append(commentaryLength);
                        else
                            segments.add(new android.util.Pair<MediaTrackType, MediaTrackType>(MediaTrackType.MICROPHONE, MediaTrackType.MICROPHONE_TRIMMED));
                    }
                    // The screen track is added whenever it exists, with no length check.
                    if (session.getTrackFiles(MediaTrackType.SCREEN).size() > 0)
                        segments.add(new android.util.Pair<MediaTrackType, MediaTrackType>(MediaTrackType.SCREEN, MediaTrackType.SCREEN_TRIMMED));
                    // When no track qualifies, no trim runs and the button stays disabled.
                    if (segments.size() > 0)
                        EditorTrimmer.this.trimSegments(segments, start, end);
                }
            }
        });
        this.trimButton.setEnabled(false);
        this.trimButton.setAlpha(0.3f);
        this.undoTrimButton = (ImageButton) this.trimmerView.findViewById(R.id.editorUndoTrimButton);
        this.undoTrimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Returns the buttons to the untrimmed look: trim is shown but dimmed and disabled
                // until a new range is chosen.
                EditorTrimmer.this.trimButton.setVisibility(View.VISIBLE);
                EditorTrimmer.this.trimButton.setAlpha(0.3f);
                EditorTrimmer.this.trimButton.setEnabled(false);
                EditorTrimmer.this.undoTrimButton.setVisibility(View.GONE);

                // Trimmed tracks are removed from the latest session held by SessionManager.
                EverySession session = SessionManager.getLatestSession();
                if (session != null) {
                    session.removeTrack(MediaTrackType.SCREEN_TRIMMED);
                    session.removeTrack(MediaTrackType.CAMERA_TRIMMED);
                    session.removeTrack(MediaTrackType.MICROPHONE_TRIMMED);
                }
                GalveraTrimmablePlayerView videoPlayer = (GalveraTrimmablePlayerView) EditorTrimmer.this.player;
                // When the original session has a screen file, the trimmed flag is cleared and
                // that file is reloaded from position 0, so on PREPARED the trim controls can show
                // again for videos of 10 seconds or more.
                if (videoPlayer.originalSession.getTrackFiles(MediaTrackType.SCREEN).size() > 0) {
                    videoPlayer.trimmed = false;
                    videoPlayer.loadVideo(videoPlayer.originalSession.getTrackFiles(MediaTrackType.SCREEN).get(0), false, 0);
                }
                GalveraEvents.sendEvent(EditorTrimmer.this.player, "undoTrimButtonPressed");
            }
        });

        // Picks a commentary track that has files, checking camera before microphone and, for
        // each, the trimmed track before its source.
        MediaTrackType commentary = null;
        EverySession session = SessionManager.getLatestSession();
        if (session.trackFiles.containsKey(MediaTrackType.CAMERA_TRIMMED) && session.getTrackFiles(MediaTrackType.CAMERA_TRIMMED).size() > 0)
            commentary = MediaTrackType.CAMERA_TRIMMED;
        else if (session.trackFiles.containsKey(MediaTrackType.CAMERA) && session.getTrackFiles(MediaTrackType.CAMERA).size() > 0)
            commentary = MediaTrackType.CAMERA;
        else if (session.trackFiles.containsKey(MediaTrackType.MICROPHONE_TRIMMED) && session.getTrackFiles(MediaTrackType.MICROPHONE_TRIMMED).size() > 0)
            commentary = MediaTrackType.MICROPHONE_TRIMMED;
        else if (session.trackFiles.containsKey(MediaTrackType.MICROPHONE) && session.getTrackFiles(MediaTrackType.MICROPHONE).size() > 0)
            commentary = MediaTrackType.MICROPHONE;

        // The overlay starts in the trimmed state only when a commentary track exists and the
        // session already has a trimmed screen track.
        final boolean shouldEnterTrimmedState = commentary != null && session.getTrackFiles(MediaTrackType.SCREEN_TRIMMED).size() != 0;
        if (shouldEnterTrimmedState) {
            this.trimButton.setEnabled(true);
            this.trimButton.setVisibility(View.GONE);
            this.undoTrimButton.setVisibility(View.VISIBLE);
            // When no player is set yet, only the buttons are switched.
            if (this.player != null) {
                ((GalveraTrimmablePlayerView) this.player).enterTrimmedState();
                GalveraEvents.sendEvent(this.player, "enterTrimmedState");
            }
        }
        this.seeking = false;
        this.dragging = false;
    }

    // Seeks are throttled by the cooldown; a pending seek blocks new ones unless overridden
    private boolean seekTo(final float value, final boolean override) {
        if (!this.seeking || override) {
            final long now = System.currentTimeMillis();
            // Even an overriding call must wait out the cooldown; with the last seek at 1000 and a
            // call at 1150, the seek is refused until 1220. The return value tells the caller
            // whether a seek was issued.
            if (now >= this.lastSeekTime + this.seekCooldownMs) {
                this.seeking = true;
                // The value is a fraction, so multiplying by the duration gives the seek position
                // in milliseconds.
                this.player.seekTo((int) (value * this.player.getDuration()));
                this.lastSeekTime = System.currentTimeMillis();
                return true;
            } else {
                new StringBuilder("Will not seek: ").append(now).append(" < ").append(this.lastSeekTime + this.seekCooldownMs);
                return false;
            }
        } else {
            return false;
        }
    }

    // Trims the tracks one after another, taking the next pair once the previous one is done
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private void trimSegments(final ArrayList<android.util.Pair<MediaTrackType, MediaTrackType>> segments, double start, double end) {
        final EverySession session = ((GalveraTrimmablePlayerView) this.player).getSession();
        if (session == null || segments == null || segments.size() <= 0)
            return;
        // The list is shared with the callback, so removing its head here is what moves the chain
        // forward; each finished trim calls this method again until the list is empty.
        final android.util.Pair<MediaTrackType, MediaTrackType> first = segments.get(0);
        segments.remove(0);
        // start and end are in seconds, as computed in the trim click handler.
        new VideoTrimmer(session, first.first, first.second, start, end, new TrimCallback() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public final void onTrimFailed() {
                // Only a failure of the last pair resets the trim button; an earlier failure ends
                // the chain without touching the buttons.
                if (segments.size() <= 0) {
                    EditorTrimmer.this.trimButton.setVisibility(View.VISIBLE);
                    EditorTrimmer.this.trimButton.setAlpha(0.3f);
                    EditorTrimmer.this.trimButton.setEnabled(false);
                }
            }

            @Override
            public final void onTrimFinished(MediaTrackType track, String path) {
                // After the last pair, the slider returns to the full range with its min/max
                // handles hidden, and the player enters its trimmed state.
                if (segments.size() <= 0) {
                    EditorTrimmer.this.rangeSlider.setMinValue(0.0F);
                    EditorTrimmer.this.rangeSlider.setMaxValue(1.0F);
                    EditorTrimmer.this.rangeSlider.setShowMinMaxButtons(false);
                    EditorTrimmer.this.trimButton.setEnabled(true);
                    EditorTrimmer.this.trimButton.setVisibility(View.GONE);
                    EditorTrimmer.this.undoTrimButton.setVisibility(View.VISIBLE);
                    ((GalveraTrimmablePlayerView) EditorTrimmer.this.player).enterTrimmedState();
                    GalveraEvents.sendEvent(EditorTrimmer.this.player, "enterTrimmedState");
                } else
                    EditorTrimmer.this.trimSegments(segments, start, end);
            }
        }).execute();
    }

    /**
     * The button is changed only when its state changes, so enabled state and alpha stay in step.
     * A min selection of 1.0, which onStateChanged sets for videos under 4.01 seconds, keeps it
     * off; min 0.2 and max 1.0 with min selection 0.1 turn it on at full alpha.
     */
    private void updateTrimButtonState() {
        // True when the selection is narrower than the full 0.0 to 1.0 range and the minimum
        // selection is under 1.0.
        final boolean rangeSelected = (this.rangeSlider.getMaxValue() != 1.0f || this.rangeSlider.getMinValue() != 0.0f) && this.rangeSlider.getMinSelection() != 1.0f;
        if (this.trimButton.isEnabled() && !rangeSelected) {
            this.trimButton.setEnabled(false);
            this.trimButton.setAlpha(0.3f);
        } else if (!this.trimButton.isEnabled() && rangeSelected) {
            this.trimButton.setEnabled(true);
            this.trimButton.setAlpha(1.0f);
        }
    }

    @Override
    public final String getName() {
        return "trimmer";
    }

    @Override
    public final View getView() {
        return this.trimmerView;
    }

    @Override
    public final void onPlayerAttached(GalveraGenericVideoPlayerView player) {
        // Full width, wrap-content height, anchored to the parent's bottom.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The trimmer view sits at the bottom of a RelativeLayout parent, and the slider is laid
        // out again to fit the new size.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.trimmerView.setLayoutParams(layoutParams);
        this.rangeSlider.requestLayout();
    }

    @Override
    public final void onPlaybackFinished() {
        ((GalveraTrimmablePlayerView) this.player).stopPlayback();
        // Clearing dragging lets progress updates drive the slider again.
        this.dragging = false;
    }

    @Override
    public final void onPlaybackProgress(final GalveraGenericVideoPlayerView player, final int progress, final int duration) {
        if (!this.dragging) {
            // Position as a fraction of the duration; 30000 of 60000 ms gives 0.5.
            final float rangeProgress = progress / (float) duration;
            this.rangeSlider.setValue(rangeProgress);
            // Reaching the max handle stops playback; the stop is posted to the view, so it runs
            // later on the UI thread rather than inside this callback.
            if (rangeProgress >= this.rangeSlider.getMaxValue()) {
                final GalveraTrimmablePlayerView trimmable = (GalveraTrimmablePlayerView) player;
                this.trimmerView.post(new Runnable() {
                    @Override
                    public final void run() {
                        trimmable.stopPlayback();
                    }
                });
            }
        }
        // Label updates are throttled: lastUpdateTime holds the next allowed time and is pushed
        // 500 ms ahead after each post.
        if (System.currentTimeMillis() >= this.lastUpdateTime) {
            this.trimmerView.post(new TrimmerProgressUpdater(this, progress, duration));
            this.lastUpdateTime = System.currentTimeMillis() + this.updateIntervalMs;
        }
    }

    @Override
    public final void onMaxHandleMoved(GalveraRangeSlider rangeSlider) {
        // Moving a handle also moves the playhead to it, so the frame at that edge is shown.
        rangeSlider.setValue(rangeSlider.getMaxValue());
        this.seekTo(rangeSlider.getValue(), false);
        this.updateTrimButtonState();
    }

    @Override
    public final void onMinHandleMoved(GalveraRangeSlider rangeSlider) {
        rangeSlider.setValue(rangeSlider.getMinValue());
        // The min handle's seek result is kept so that onHandleReleased can force the seek if this
        // one was throttled.
        this.minSeekAccepted = this.seekTo(rangeSlider.getValue(), false);
        this.updateTrimButtonState();
    }

    @Override
    public final void onValueGrabbed() {
        // The flag is reset on every grab, so playback resumes on release only if it was playing
        // at this grab.
        this.wasPlayingBeforeDrag = false;
        if (this.player.isPlaying()) {
            this.wasPlayingBeforeDrag = true;
            this.player.pause();
        }
        this.dragging = true;
    }

    @Override
    public final void onHandleReleased(GalveraRangeSlider rangeSlider) {
        // Called for both handles, but the retry depends only on the result of the last min-handle
        // seek.
        if (!this.minSeekAccepted)
            this.seekTo(rangeSlider.getValue(), true);
        this.dragging = false;
    }

    @Override
    public final void onMaxHandleGrabbed() {
        if (this.player.isPlaying())
            this.player.pause();
        this.dragging = true;
    }

    @Override
    public final void onValueReleased(GalveraRangeSlider rangeSlider) {
        // Forces the value seek if the throttled attempt failed, then resumes playback when it
        // was playing before the drag.
        if (!this.valueSeekAccepted)
            this.seekTo(rangeSlider.getValue(), true);
        if (this.wasPlayingBeforeDrag)
            this.player.play();
        this.dragging = false;
    }

    @Override
    public final void onValueMoved(GalveraRangeSlider rangeSlider) {
        // The result is kept so that onValueReleased can force a seek that was refused here.
        this.valueSeekAccepted = this.seekTo(rangeSlider.getValue(), false);
    }

    @Override
    public final void onPlaybackReset(GalveraGenericVideoPlayerView player) {
        super.onPlaybackReset(player);
        // Besides the constructor, this is the only place where seeking returns to false, which
        // lets throttled seeks through again.
        this.seeking = false;
    }

    @Override
    public final void onMinHandleGrabbed() {
        if (this.player.isPlaying())
            this.player.pause();
        this.dragging = true;
    }

    @Override
    public final void onStateChanged(GalveraGenericVideoPlayerView player, GalveraGenericVideoPlayerView.State state) {
        super.onStateChanged(player, state);
        if (state == GalveraGenericVideoPlayerView.State.PREPARED) {
            // Durations are in milliseconds, so this gives seconds; trim controls show only for
            // untrimmed videos of at least 10 seconds.
            float durationSec = player.getDuration() / 1000.0f;
            boolean isVideoLongEnough = durationSec >= 10.0f;
            final boolean shorterThanMinSelection = durationSec < 4.01f;
            final boolean isAlreadyTrimmed = ((GalveraTrimmablePlayerView) player).trimmed;
            final boolean showTrimControls = !isAlreadyTrimmed && isVideoLongEnough;
            this.rangeSlider.setShowMinMaxButtons(showTrimControls);
            this.trimButton.setVisibility(showTrimControls ? View.VISIBLE : View.GONE);
            this.trimButton.setAlpha(0.3f);
            // The shortest selection is 4.01 seconds as a fraction of the duration, kept at 0.025
            // or more: 60 s gives about 0.0668, 200 s gives 0.02005, raised to 0.025, and anything
            // under 4.01 s gives 1.0.
            float minSelection = 4.01f / durationSec;
            if (!shorterThanMinSelection) {
                minSelection = minSelection > 0.025f ? Math.min(minSelection, 1.0f) : 0.025f;
            } else {
                minSelection = 1.0f;
            }
            this.rangeSlider.setMinSelection(minSelection);
        }
    }
}
