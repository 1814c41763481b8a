package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x enum of how a login is carried out (the SDK is not served): the value
 * FacebookSupport asks for.
 */
public enum SessionLoginBehavior {
	/**
	 * The SDK also has SSO_ONLY and SUPPRESS_SSO; this stub keeps only SSO_WITH_FALLBACK.
	 */
	SSO_WITH_FALLBACK
}
