package com.galvera.Galvera.communication.http;

/**
 * Callback of the upload requests: the reply, a failure to retry after, and bytes sent.
 */
public interface HttpCallback {
	void onHttpResponse(Object response);

	/**
	 * In execute only a thrown exception comes here, never an HTTP error status.
	 */
	void retry(Exception ex);

	void onBytesSent(long bytes);
}
