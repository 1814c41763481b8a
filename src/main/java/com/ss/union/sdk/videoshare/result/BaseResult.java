package com.ss.union.sdk.videoshare.result;

/**
 * An error number (0 for success) and the message shown for it.
 */
public abstract class BaseResult {
    private int errno;

    public void setErrno(int errno) {
        this.errno = errno;
    }

    /**
     * 0 until setErrno is called.
     */
    public int getErrNo() {
        return errno;
    }

    public abstract String getErrMsg();
}
