/*
 * Receives activity creation and resume events, such as those SsGameApi forwards.
 */
package com.ss.union.gamecommon.app.lifecycle;

import android.app.Activity;

public interface ActivityLifecycleListener {
    void onActivityCreated(Activity activity);

    void onActivityResumed(Activity activity);
}
