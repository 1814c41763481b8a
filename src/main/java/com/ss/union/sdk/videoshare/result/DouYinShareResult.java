package com.ss.union.sdk.videoshare.result;

/**
 * The outcome of a share: 0, DouYin's own error codes -1 to -5, or the SDK's -1001 to -1003.
 */
public class DouYinShareResult extends BaseResult {
    /**
     * True when the user chose to stay in DouYin after sharing.
     */
    public boolean stayInDouYin;

    @Override
    public String getErrMsg() {
        // Matched on the current errno, so setErrno must come before getErrMsg.
        switch (getErrNo()) {
            case 0:
                return "Shared to DouYin";
            case -2:
                return "Share cancelled";
            case -3:
                return "DouYin could not send the share";
            case -4:
                return "DouYin denied the authorization";
            case -5:
                return "DouYin does not support this share";
            case -1001:
                return "DouYin is not installed";
            case -1002:
                return "This DouYin version cannot share";
            case -1003:
                return "Nothing to share";
            default:
                // -1 and any code not listed above land here, with the number in the message, for
                // example "DouYin share failed (-1)".
                return "DouYin share failed (" + getErrNo() + ")";
        }
    }
}
