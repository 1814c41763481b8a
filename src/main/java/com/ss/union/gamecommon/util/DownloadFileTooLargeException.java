/*
 * Thrown when a download is longer than the allowed maximum; both sizes go into the message.
 */
package com.ss.union.gamecommon.util;

public class DownloadFileTooLargeException extends Exception {
    public DownloadFileTooLargeException(int maxSize, int actualLength) {
        super("download too large: limit " + maxSize + ", length " + actualLength);
    }
}
