/*
 * Callback that is told the configuration has been updated.
 */
package com.ss.union.gamecommon.config.listener;

public interface ConfigUpdateListener {
    void onConfigUpdate();
}
