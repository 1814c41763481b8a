package com.galvera.Galvera.device;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Utility helper class for logging messages to the Android system log (logcat).
 * <p>
 * All the messages are tagged with "Galvera" and written with Log.i, Log.d, Log.w or Log.e depending on the level.
 * 
 */
public class DeviceLog {

    /**
     * Static value that can be set to false to disable logging
     */
    public static boolean enabled = true;
    /**
     * The per-level flags apply only while enabled is true; any one of them false silences that
     * level alone.
     */
    public static boolean errorEnabled = true;
    public static boolean warningEnabled = true;
    public static boolean debugEnabled = true;
    public static boolean infoEnabled = true;

    /**
     * Not read or written by the logging code.
     */
    private static long lastTimestamp;

    /**
     * Stores the log target (tag and Log method) for each log level type
     */
    private static HashMap<Level, LogTarget> levelTags = new HashMap<Level, LogTarget>();

    static {
        // Every level shares the tag; the last argument names the android.util.Log method that is
        // looked up by reflection.
        levelTags.put(Level.INFO, new LogTarget(Level.INFO, "Galvera", "i"));
        levelTags.put(Level.DEBUG, new LogTarget(Level.DEBUG, "Galvera", "d"));
        levelTags.put(Level.WARNING, new LogTarget(Level.WARNING, "Galvera", "w"));
        levelTags.put(Level.ERROR, new LogTarget(Level.ERROR, "Galvera", "e"));
    }

    /**
     * This method is the primary log method called by all static log methods. 
     * <p>
     * The message is written in the form:
     * 
     * <br><b>ClassName.MethodName() (line:LineNumber) :: LogMessage</b>
     * <p>
     * where the class, method and line are those of the first stack frame outside this class.
     * 
     * @param level The Level enum of the log message. Used to decide if logging is enabled, and which level tag to use when logging. 
     * @param message The log message.
     */
    private static void log(Level level, String message) {
        // Check if logging is enabled at all
        boolean shouldPrint = DeviceLog.enabled;

        // Check if logging at current level is enabled
        if (shouldPrint) {
            // DEBUG has a switch and a flag, but no public method in this class logs at that
            // level.
            switch (level) {
                case ERROR:
                    shouldPrint = DeviceLog.errorEnabled;
                    break;
                case WARNING:
                    shouldPrint = DeviceLog.warningEnabled;
                    break;
                case DEBUG:
                    shouldPrint = DeviceLog.debugEnabled;
                    break;
                case INFO:
                    shouldPrint = DeviceLog.infoEnabled;
                    break;
                default:
                    break;
            }
        }

        // Print the message with this method if printing is enabled, else discard
        // the log message immediately to minimize logging overhead.
        if (shouldPrint) {
            // Get the current stack trace
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();

            // Get the LogTarget for the message
            LogTarget logTarget = levelTags.get(level);

            // Maker holder for information required to output log and set initial value to null
            LogRecord rec = null;

            if (logTarget != null) {
                // Walk the stack until we have passed the frames of this class; the next frame is the caller
                boolean foundSelf = false;
                // The walk starts at the top of the trace, which includes getStackTrace and this
                // class's own frames, so the loop skips until it passes DeviceLog frames.
                int invokerIndex = 0;
                for (invokerIndex = 0; invokerIndex < trace.length; ++invokerIndex) {
                    StackTraceElement element = trace[invokerIndex];

                    // Set if we happen to run into this class while looping
                    if (element.getClassName().equals(DeviceLog.class.getName())) {
                        foundSelf = true;
                        continue;
                    }

                    // Stop at the first frame outside this class once we have passed this class
                    if (!element.getClassName().equals(DeviceLog.class.getName()) && foundSelf) {
                        // The first non-DeviceLog frame after a DeviceLog frame is the caller of
                        // info, warning or error.
                        break;
                    }
                }

                // Check if we have a valid index and get the caller's stack trace element
                StackTraceElement elem = null;
                // If no frame follows this class the index equals trace.length, elem stays null,
                // and the message is dropped silently.
                if (invokerIndex < trace.length) {
                    elem = trace[invokerIndex];
                }

                // Store the parameters if we can fetch the log target info
                if (elem != null) {
                    rec = new LogRecord(logTarget, message, elem);
                }
            }

            // Validate that we have all the info requested to log
            if (rec != null && rec.target != null) {
                // Find the method to log the data
                Method logMethod = null;
                try {
                    // Resolves Log.i, Log.d, Log.w or Log.e by name with a (String, String)
                    // signature; a bad name drops the message.
                    logMethod = Log.class.getMethod(rec.target.logMethodName, String.class, String.class);
                } catch (Exception e) {
                }

                // Print the message to system output
                if (logMethod != null) {
                    try {
                        // Set sensible defaults
                        String callerClassName = "UnknownClass";
                        String callerMethodName = "unknownMethod";
                        int callerLineNumber = -1;
                        String messageWithSeparator = rec.message;

                        // Get caller information if available
                        if (rec.caller != null) {
                            // Fetch caller details
                            callerClassName = rec.caller.getClassName();
                            callerMethodName = rec.caller.getMethodName();
                            callerLineNumber = rec.caller.getLineNumber();
                        }

                        // If we have a message, append the separator with it
                        if (messageWithSeparator != null && messageWithSeparator.length() > 0) {
                            // Example: a call from Foo.bar at line 12 with "hi" prints "Foo.bar()
                            // (line:12) :: hi".
                            messageWithSeparator = " :: " + messageWithSeparator;
                        }

                        // If we end up with null make sure we at least enclose an empty string as the message
                        if (messageWithSeparator == null) {
                            messageWithSeparator = "";
                        }

                        // Make log line info
                        String logLine = " (line:" + callerLineNumber + ")";

                        // Make up the full log message
                        String tagAndMessageString = callerClassName + "." + callerMethodName + "()" + logLine + messageWithSeparator;

                        // Print the log line to logcat
                        logMethod.invoke(null, rec.target.tag, tagAndMessageString);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Writes an information message to the system log
     * 
     * @param message The message that should be written to system log as information
     */
    public static void info(String message) {
        DeviceLog.log(Level.INFO, sanitizeMessage(message));
    }

    /**
     * Helper method for writing warning messages.
     * 
     * @param message Message which should be written to system log as warning
     */
    public static void warning(String message) {
        DeviceLog.log(Level.WARNING, sanitizeMessage(message));
    }

    /**
     * Helper method for writing an error message to the system log
     * 
     * @param message The message that should be written to system log as error
     */
    public static void error(String message) {
        DeviceLog.log(Level.ERROR, sanitizeMessage(message));
    }

    /**
     * Get a safe log message and catch mistakenly interpolated empty/null parameters
     * @param message Message value used for logging
     * @return Sanitized log message value
     */
    private static String sanitizeMessage(String message) {
        // Catch messages that are empty or null but report them as useless
        return ((message == null || message.length() == 0) ? "DO NOT USE EMPTY MESSAGES, use GalveraDeviceLog.entered() instead" : message);
    }

    /**
     * Log levels that are used to categorize log message levels
     */
    public enum Level {
        INFO,
        DEBUG,
        WARNING,
        ERROR
    }
}
