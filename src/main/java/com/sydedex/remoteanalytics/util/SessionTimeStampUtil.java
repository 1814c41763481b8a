package com.sydedex.remoteanalytics.util;

import java.io.Serializable;

/**
 * The session stamp (seconds) that SessionTimeStampHelper keeps in the app's files between launches.
 */
public class SessionTimeStampUtil implements Serializable {
    /**
     * Fixed, so a stamp saved in the app's files still reads back after compatible changes to this
     * class.
     */
    private static final long serialVersionUID = 1L;

    private long lastSessionTimeStamp;

    public long getLastSessionTimeStamp() {
        return lastSessionTimeStamp;
    }

    public void setLastSessionTimeStamp(long lastSessionTimeStamp) {
        this.lastSessionTimeStamp = lastSessionTimeStamp;
    }
}
