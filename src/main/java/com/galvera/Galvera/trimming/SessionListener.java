/*
 * Hears an EverySession's life: recording start and stop, saved changes, closing and deletion of
 * its folder.
 */
package com.galvera.Galvera.trimming;

public interface SessionListener {
    void onRecordingStarted(EverySession session);

    void onUpdate(EverySession session);

    void onRecordingStopped(EverySession session);

    void onOpen(EverySession session);

    void onClose(EverySession session);

    void onClean(EverySession session);
}
