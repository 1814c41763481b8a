package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x exception of a login the user cancelled (the SDK is not
 * served).
 */
public class FacebookOperationCanceledException extends RuntimeException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
