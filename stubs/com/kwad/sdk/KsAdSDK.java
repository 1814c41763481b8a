// Stand-in for the Kuaishou ad SDK (com.kwad.sdk), not served: interaction ads are filled locally,
// each request is answered once, on the caller's thread; code 1 is success.
package com.kwad.sdk;

import android.content.Context;

import com.kwad.sdk.export.i.IAdRequestManager;
import com.kwad.sdk.view.AdContainerDefine;

public class KsAdSDK {
    private static final IAdRequestManager adManager = new IAdRequestManager();

    public static void setDebugLogEnable(boolean enable) {
    }

    public static void init(Context context, ProductInfo productInfo, AdContainerDefine.AdContainerTypeBuilder... builders) {
    }

    public static IAdRequestManager getAdManager() {
        return adManager;
    }
}
