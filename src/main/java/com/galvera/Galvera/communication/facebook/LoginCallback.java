package com.galvera.Galvera.communication.facebook;

/**
 * An interface used to receive the result of a login.
 */
public interface LoginCallback {

	public enum LoginProvider {
		FACEBOOK,
		TWITTER,
		GOOGLE;
		/**
		 * Case-insensitive because the name is upper-cased first. An unknown name throws
		 * IllegalArgumentException, and a null name throws NullPointerException.
		 */
		public static LoginProvider fromName(String name) {
			return LoginProvider.valueOf(name.toUpperCase());
		}
	}

	/**
	 * This method is called when the login finishes successfully.
	 * @param provider the login provider.
	 * @param accessToken the access token.
	 * @param expiresAt the expiration timestamp of the given token.
	 * @param permissions the granted scopes.
	 */
	public void onLoginSuccess(final LoginProvider provider, final String accessToken, final long expiresAt, final String permissions);
	
	/**
	 * This method is called when the login fails or is cancelled.
	 * @param provider the login provider.
	 * @param ex the error exception.
	 */
	public void onLoginError(final LoginProvider provider, final Exception ex);

}
