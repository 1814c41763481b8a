/*
 * Receives download progress reports, each tagged with its download's id.
 */
package com.ss.union.gamecommon.util;

public interface IDownloadPublisher<T> {
    void publishProgress(int progress, T id);
}
