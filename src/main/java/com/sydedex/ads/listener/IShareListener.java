/*
 * Hears only whether a share succeeded or failed, with no further detail.
 */
package com.sydedex.ads.listener;

public interface IShareListener {
    void hippoShareSuccess();

    void hippoShareFailed();
}
