// Stand-in for Alibaba's mobile analytics tracker (see MANServiceProvider): keeps each hit sent.
package com.alibaba.sdk.android.man;

import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MANTracker {
    public final List<Map<String, String>> hits = new CopyOnWriteArrayList<>();

    public void send(Map<String, String> hit) {
        hits.add(hit);
        Log.i(MANAnalytics.TAG, "hit " + hit);
    }
}
