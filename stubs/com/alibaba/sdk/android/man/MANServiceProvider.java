// Stand-in for Alibaba's mobile analytics SDK (com.alibaba.sdk.android.man), not served: the
// default tracker keeps and logs the hits it is sent instead of uploading them.
package com.alibaba.sdk.android.man;

public class MANServiceProvider {
    private static final MANService service = new MANService();

    public static MANService getService() {
        return service;
    }
}
