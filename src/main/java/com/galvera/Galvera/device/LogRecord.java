package com.galvera.Galvera.device;

/**
 * One message DeviceLog writes, with its target and the stack frame of its caller.
 */
final class LogRecord {
	final LogTarget target;
	final String message;
	final StackTraceElement caller;

	/**
	 * Stores the three values as given, without checks.
	 */
	LogRecord(LogTarget target, String message, StackTraceElement caller) {
		this.target = target;
		this.message = message;
		this.caller = caller;
	}
}
