package com.ss.union.gamecommon.util;

/**
 * Lets another thread cancel a running download.
 */
public class TaskInfo {
    /**
     * Volatile, so the downloading thread sees a cancel made on another thread.
     */
    private volatile boolean canceled;

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
