// Stand-in for the DouYin open SDK (outside SDK, not served). DouYin itself is not on this machine:
// it counts as not installed unless a test's own call to setAppState says otherwise. share keeps the
// request (lastShare) and answers true; handleIntent reads the response carried by the intent's
// extras (BaseResp.toBundle) and reports it, or reports an error intent when it carries none.
package com.bytedance.sdk.account.open.aweme.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.account.common.api.BDApiEventHandler;
import com.bytedance.sdk.account.common.model.BaseResp;
import com.bytedance.sdk.account.common.model.SendAuth;
import com.bytedance.sdk.account.open.aweme.api.TTOpenApi;
import com.bytedance.sdk.account.open.aweme.share.Share;

public class TTOpenApiFactory {
    private static volatile boolean appInstalled;
    private static volatile boolean appSupportsShare;
    private static volatile Share.Request lastShare;

    public static TTOpenApi create(Context context) {
        return new TTOpenApi() {
            @Override
            public boolean isAppInstalled() {
                return appInstalled;
            }

            @Override
            public boolean isAppSupportShare() {
                return appInstalled && appSupportsShare;
            }

            @Override
            public boolean share(Share.Request request) {
                lastShare = request;
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, BDApiEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                int type = extras == null ? 0 : extras.getInt(BaseResp.KEY_TYPE);
                BaseResp resp = type == 4 ? new Share.Response() : type == 2 ? new SendAuth.Response() : null;
                if (resp == null) {
                    handler.onErrorIntent(intent);
                    return false;
                }
                resp.fromBundle(extras);
                handler.onResp(resp);
                return true;
            }

            @Override
            public String getWapUrlIfAuthByWap(SendAuth.Response response) {
                // Authorization through the web page is not stood in for.
                return null;
            }
        };
    }

    /**
     * For tests: whether DouYin is installed and whether it can share; also forgets the last share.
     */
    public static void setAppState(boolean installed, boolean supportsShare) {
        appInstalled = installed;
        appSupportsShare = supportsShare;
        lastShare = null;
    }

    /**
     * The last share request sent to DouYin, or null.
     */
    public static Share.Request lastShare() {
        return lastShare;
    }
}
