package com.ss.union.sdk.videoshare.result;

/**
 * The outcome of a screen recording: 0 or one of the error codes -1004, -2001, -2003, -2006.
 */
public class ScreenRecordResult extends BaseResult {
    /**
     * The recorded mp4 once the recording stopped.
     */
    public String videoPath;

    @Override
    public String getErrMsg() {
        // Read at call time, so the message follows the last setErrno.
        switch (getErrNo()) {
            case 0:
                return "Recording done";
            case -1004:
                return "Screen capture was not allowed";
            case -2001:
                return "Screen capture is not available";
            case -2003:
                return "Storage permission was not granted";
            case -2006:
                return "Not enough storage to record";
            default:
                // Any other code gets a generic message with its number, for example "Screen
                // recording failed (-7)".
                return "Screen recording failed (" + getErrNo() + ")";
        }
    }
}
