package com.galvera.Galvera.device;

/**
 * The logcat tag and android.util.Log method name DeviceLog uses for one level.
 */
final class LogTarget {
	final DeviceLog.Level level;
	final String tag;
	final String logMethodName;

	/**
	 * Stores the three values as given, without checks.
	 */
	LogTarget(DeviceLog.Level level, String tag, String logMethodName) {
		this.level = level;
		this.tag = tag;
		this.logMethodName = logMethodName;
	}
}
