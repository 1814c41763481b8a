/*
 * Callback for destroy, pause, resume and stop lifecycle events.
 */
package com.ss.union.gamecommon.fragment;

public interface LifecycleListener {
    void onDestroy();

    void onPause();

    void onResume();

    void onStop();
}
