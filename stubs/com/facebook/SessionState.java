package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x session states (the SDK is not served).
 */
public enum SessionState {
	CREATED,
	OPENED,
	OPENED_TOKEN_UPDATED,
	CLOSED;

	public boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}

	/**
	 * The SDK's isClosed is also true for CLOSED_LOGIN_FAILED, a state this stub lacks.
	 */
	public boolean isClosed() {
		return this == CLOSED;
	}
}
