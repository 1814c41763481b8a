/*
 * Callbacks for upload events at two levels: per file item (progress, failure, completion) and per
 * session (received, started, progress, failure, completion).
 */
package com.galvera.Galvera.communication.upload;

public interface UploadListener {
	void onItemUploadProgress(UploadItem item);

	void onItemUploadFailed(UploadItem item, Exception ex);

	void onItemUploadCompleted(UploadItem item);

	void onUploadSessionReceived(UploadSession session);

	void onUploadProgress(UploadSession session);

	void onUploadFailed(UploadSession session, Exception ex);

	void onUploadCompleted(UploadSession session);

	void onUploadStarted(UploadSession session);
}
