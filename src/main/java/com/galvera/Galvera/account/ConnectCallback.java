/*
 * Two outcomes: onConnected on success, onError with the failure.
 */
package com.galvera.Galvera.account;

/**
 * Result of AccountManager.connectService.
 */
public interface ConnectCallback {
	void onConnected();

	void onError(Exception e);
}
