package com.galvera.Galvera.communication.http;

/**
 * Answer of an ApiClient request, delivered on the main thread.
 */
public interface ResponseHandler {
	void onProgress(long progress);

	void onSuccess(Object response);

	/**
	 * A status of 400 or more arrives as an IOException holding the status and the body.
	 */
	void onError(Exception e);
}
