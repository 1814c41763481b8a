// Stand-in for the ByteDance ad SDK (com.bytedance.sdk.openadsdk), not served: ads are filled
// locally with placeholder views, each request is answered once, on the caller's thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    public static TTAdManager init(Context context, TTAdConfig config) {
        return new TTAdManager();
    }
}
