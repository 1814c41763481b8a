/*
 * Formats playback time into the timeline's two labels. TimelineView posts one instance per
 * throttled progress update, so the text is set on the view's thread.
 */
package com.galvera.Galvera.view.videoplayer.trimmer;

final class TimeLabelUpdater
implements Runnable {
    final int position;
    final TimelineView timeline;
    final int duration;

    TimeLabelUpdater(TimelineView timelineView, int position, int duration) {
        this.timeline = timelineView;
        this.position = position;
        this.duration = duration;
    }

    @Override
    public final void run() {
        if (this.timeline.elapsedText != null) {
            // Integer division truncates: position 125400 ms gives 2 min 5 s, shown as "02:05";
            // with duration 200000 the remaining 74 s show as "-01:14".
            int min = this.position / 1000 / 60;
            int sec = this.position / 1000 % 60;
            this.timeline.elapsedText.setText(String.format("%02d:%02d", min, sec));
        }
        if (this.timeline.remainingText != null) {
            int remainingSeconds = (this.duration - this.position) / 1000;
            int min = remainingSeconds / 60;
            int sec = remainingSeconds % 60;
            this.timeline.remainingText.setText(String.format("-%02d:%02d", min, sec));
        }
    }
}
