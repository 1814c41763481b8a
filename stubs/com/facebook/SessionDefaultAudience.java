package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x enum of who sees what the app posts (the SDK is not served): the value
 * FacebookSupport asks for.
 */
public enum SessionDefaultAudience {
	/**
	 * The SDK also has NONE, ONLY_ME and EVERYONE; this stub keeps only FRIENDS.
	 */
	FRIENDS
}
