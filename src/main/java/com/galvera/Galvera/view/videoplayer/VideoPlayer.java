package com.galvera.Galvera.view.videoplayer;

import android.content.Context;

import com.galvera.Galvera.model.Video;

/**
 * Plays videos of the Galvera service, in HD or SD. Overlays that are VideoListeners are given
 * each video set; QualityListeners hear each change of quality.
 */
public class VideoPlayer extends GalveraGenericVideoPlayerView {
	public static final Video.Quality QUALITY_HD = Video.Quality.HD;
	public static final Video.Quality QUALITY_SD = Video.Quality.SD;

	public interface VideoListener {
		void bindVideo(Video video);
	}

	public interface QualityListener {
		void onQualityChanged(Video.Quality quality);
	}

	private Video video = null;
	private Video.Quality quality = QUALITY_HD;

	public VideoPlayer(Context context) {
		super(context);
	}

	public Video getVideo() {
		return video;
	}

	/**
	 * Shows the video to the overlays and plays it from the start.
	 */
	public void setVideo(Video video) {
		this.video = video;
		for (BaseOverlay overlay : overlays) {
			if (overlay instanceof VideoListener) {
				((VideoListener) overlay).bindVideo(video);
			}
		}
		// Uses the current quality, so calling setQuality before setVideo picks the stream that
		// loads.
		loadVideo(video.streams.get(quality), true, 0);
	}

	public Video.Quality getQuality() {
		return quality;
	}

	/**
	 * Goes on from the same place in the stream of the other quality.
	 */
	public void setQuality(Video.Quality quality) {
		// Set before the listeners are told, so getQuality already returns the new quality inside
		// their callbacks.
		this.quality = quality;
		for (BaseOverlay overlay : overlays) {
			if (overlay instanceof QualityListener) {
				((QualityListener) overlay).onQualityChanged(quality);
			}
		}
		if (video != null) {
			// Goes on from the current position and keeps playing if it was playing or buffering.
			// With no video, only the listeners hear of the change.
			loadVideo(video.streams.get(quality), isPlaying() || getState() == State.BUFFERING, getCurrentPosition());
		}
	}
}
