// Stand-in for the DouYin open SDK (outside SDK, not served): the API object TTOpenApiFactory makes.
package com.bytedance.sdk.account.open.aweme.api;

import android.content.Intent;

import com.bytedance.sdk.account.common.api.BDApiEventHandler;
import com.bytedance.sdk.account.common.model.SendAuth;
import com.bytedance.sdk.account.open.aweme.share.Share;

public interface TTOpenApi {
    boolean isAppInstalled();

    boolean isAppSupportShare();

    boolean share(Share.Request request);

    boolean handleIntent(Intent intent, BDApiEventHandler handler);

    String getWapUrlIfAuthByWap(SendAuth.Response response);
}
