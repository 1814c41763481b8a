package com.sydedex.ads.bean;

import com.sydedex.ads.listener.IShareListener;

/**
 * Where a share result goes: backClassName is the full name of the game's HPShareRespActivity
 * subclass that the share app returns to, and the listener hears the outcome.
 */
public class HPShareHandler {
    private String backClassName;
    private IShareListener listener;

    public HPShareHandler(String backClassName, IShareListener listener) {
        // Both fields are set once here and have no setters. A null backClassName is kept as
        // given.
        this.backClassName = backClassName;
        this.listener = listener;
    }

    public String getBackClassName() {
        return backClassName;
    }

    public IShareListener getListener() {
        return listener;
    }
}
