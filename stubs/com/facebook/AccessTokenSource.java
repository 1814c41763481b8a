package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x enum of how a token was obtained (the SDK is not served): the value
 * FacebookSupport asks for.
 */
public enum AccessTokenSource {
	WEB_VIEW
}
