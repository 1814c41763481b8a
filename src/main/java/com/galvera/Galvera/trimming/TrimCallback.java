package com.galvera.Galvera.trimming;

/**
 * Told on the main thread how a VideoTrimmer ended.
 */
public interface TrimCallback {
    /**
     * No cause is given, only the fact that trimming failed.
     */
    void onTrimFailed();

    void onTrimFinished(MediaTrackType destination, String path);
}
