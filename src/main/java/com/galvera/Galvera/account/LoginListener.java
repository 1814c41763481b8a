package com.galvera.Galvera.account;

/**
 * Told of a sign-in or its failure; returning true removes the listener.
 */
public interface LoginListener {
	/**
	 * Returning false keeps the listener for the next sign-in.
	 */
	boolean onLogin(Session session);

	boolean onError(Exception e);
}
