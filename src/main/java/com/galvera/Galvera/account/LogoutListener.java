package com.galvera.Galvera.account;

/**
 * Told of a logout with the session that ended; returning true removes the listener.
 */
public interface LogoutListener {
	/**
	 * Returning false keeps the listener for later logouts too.
	 */
	boolean onLogout(Session session);
}
