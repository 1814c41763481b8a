/*
 * Runnable posted to the trimmer view that writes the playback position as mm:ss into the elapsed
 * label and the remaining time as -mm:ss into the time-left label.
 */
package com.galvera.Galvera.view.videoplayer.trimmer;

final class TrimmerProgressUpdater implements Runnable {
    final EditorTrimmer editor;
    final int currentMs;
    final int durationMs;

    TrimmerProgressUpdater(EditorTrimmer editor, int currentMs, int durationMs) {
        this.editor = editor;
        this.currentMs = currentMs;
        this.durationMs = durationMs;
    }

    @Override
    public final void run() {
        if (editor.elapsedTimeTextView != null) {
            // Whole seconds are truncated; 125400 ms gives 02:05.
            final int elapsedMins = currentMs / 1000 / 60;
            final int elapsedSecs = currentMs / 1000 % 60;
            final String timeElapsedString = String.format("%02d:%02d", elapsedMins, elapsedSecs);
            editor.elapsedTimeTextView.setText(timeElapsedString);
        }

        if (editor.timeLeftTextView != null) {
            // Remaining time is truncated to whole seconds; a 200000 ms duration at 125400 ms
            // gives 74 seconds, shown as -01:14.
            final int timeLeft = (durationMs - currentMs) / 1000;
            final int timeLeftMins = timeLeft / 60;
            final int timeLeftSecs = timeLeft % 60;
            final String timeLeftString = String.format("-%02d:%02d", timeLeftMins, timeLeftSecs);
            editor.timeLeftTextView.setText(timeLeftString);
        }
    }
}
