package com.facebook;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3.x access token (the SDK is not served): a token string, its
 * expiry and the permissions it grants.
 */
public final class AccessToken {
	static final long LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

	final String token;
	final Date expires;
	final List<String> permissions;

	AccessToken(String token, Date expires, List<String> permissions) {
		this.token = token;
		this.expires = expires != null ? expires : new Date(System.currentTimeMillis() + LIFETIME_MS);
		this.permissions = new ArrayList<String>(permissions != null ? permissions : new ArrayList<String>());
	}

	/**
	 * Drops lastRefreshTime and accessTokenSource, which the SDK keeps.
	 */
	public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime, Date lastRefreshTime,
			AccessTokenSource accessTokenSource, List<String> permissions) {
		return new AccessToken(accessToken, expirationTime, permissions);
	}
}
