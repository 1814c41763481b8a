// Stand-in for Alibaba's mobile analytics (see MANServiceProvider).
package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Only logs calls; the channel set here appears just in init's log line.
 */
public class MANAnalytics {
    static final String TAG = "MAN";

    private final MANTracker tracker = new MANTracker();
    private String channel;

    public void turnOnDebug() {
        Log.d(TAG, "debug on");
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void init(Application application, Context context, String appKey, String appSecret) {
        Log.i(TAG, "init appKey=" + appKey + ", channel=" + channel);
    }

    public MANTracker getDefaultTracker() {
        return tracker;
    }
}
