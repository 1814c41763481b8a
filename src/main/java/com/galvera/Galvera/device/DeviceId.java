package com.galvera.Galvera.device;

import android.annotation.SuppressLint;
import android.provider.Settings;

import com.galvera.Galvera.DateUtils;
import com.galvera.Galvera.communication.ActivityTracker;

/**
 * Utility class for accessing Android device identifiers used by the Galvera API.
 * 
 */
public final class DeviceId
{
	// variables containing identifiers fetched from android platform
	private static String deviceId;
	private static String androidId;
	
	/**
	 * Gets the device ID derived from the value fetched from Settings.Secure.ANDROID_ID,
	 * in lower case.
	 * 
	 * @return	device ID derived from ANDROID_ID or "unknown" if it could not be computed.
	 */
	@SuppressLint("DefaultLocale")
	public static String getDeviceId() {
		// try to get deviceId
		if (deviceId == null) {
			try {
				// deviceId is derived from the android id
				deviceId = getAndroidId();
				// The raw id is passed through hash and lower-cased; the result is cached for the
				// process. With no android id read yet, nothing is cached and "unknown" is returned.
				deviceId = androidId != null ? DateUtils.hash(deviceId).toLowerCase() : null;
			}
			catch (Exception e) {
				// A failure leaves deviceId null so the next call tries again, and this call
				// returns "unknown".
				deviceId = null;
				new StringBuilder("Problems fetching androidId: ").append(e.getMessage());
			}
		}
		return deviceId != null ? deviceId : "unknown";
	}
	
	/**
	 * Gets the android id from the system settings.
	 */
	public static String getAndroidId() {
		// try to get android_id
		if (androidId == null && ActivityTracker.getActivity() != null) {
			try {
				// Cached only when non-null, so a null result is retried on every call while an
				// activity exists.
				androidId = Settings.Secure.getString(ActivityTracker.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			catch (Exception e) {
				androidId = null;
				new StringBuilder("Problems fetching androidId: ").append(e.getMessage());
			}
		}
		// Callers never get null; "unknown" stands in both before an activity is available and
		// after a failed read.
		return androidId != null ? androidId : "unknown";
	}
	
	/**
	 * Gets a static placeholder for identifiers that are not collected.
	 * 
	 * @return Placeholder value. This will always be set to unknown.
	 */
	public static String getPlaceholderId() {
		return "unknown";
	}
}
