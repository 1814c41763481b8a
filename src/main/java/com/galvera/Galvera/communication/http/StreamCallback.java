package com.galvera.Galvera.communication.http;

/**
 * Receives a download: progress, a failure, or the finished data as an InputStream.
 */
public interface StreamCallback {
	void onProgress(long bytesRead);

	void onError(Exception e);

	/**
	 * download passes an InputStream over a body already held in memory.
	 */
	void onComplete(Object data);
}
