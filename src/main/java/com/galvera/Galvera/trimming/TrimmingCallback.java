/*
 * Gets one answer per request: the track's first file, or why it is missing.
 */
package com.galvera.Galvera.trimming;

/**
 * Answers EverySession.requestTrackFile.
 */
public interface TrimmingCallback {
    void onFileReady(MediaTrackType type, String path);

    void onError(MediaTrackType type, Exception exception);
}
