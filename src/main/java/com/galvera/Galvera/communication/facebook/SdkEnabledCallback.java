/*
 * One method receives the enabled flag, true or false.
 */
package com.galvera.Galvera.communication.facebook;

/**
 * Answer of FacebookSupport.fetchSdkEnabled.
 */
public interface SdkEnabledCallback {
	void onResult(boolean enabled);
}
