// Stand-in for the Kuaishou ad SDK's ad loader (see com.kwad.sdk.KsAdSDK): a request for a
// positive position id gets code 1 and adNum ads; any other gets an error code and no ads.
package com.kwad.sdk.export.i;

import com.kwad.sdk.protocol.model.AdScene;

import java.util.ArrayList;
import java.util.List;

public class IAdRequestManager {
    static final int CODE_SUCCESS = 1;
    static final int CODE_BAD_POSITION = 40003;

    public interface InteractionAdListener {
        void onInteractionAdLoad(int errCode, String msg, List<IInteractionAd> ads);
    }

    public void loadInteractionAd(AdScene scene, InteractionAdListener listener) {
        List<IInteractionAd> ads = new ArrayList<>();
        if (scene.posId <= 0) {
            listener.onInteractionAdLoad(CODE_BAD_POSITION, "invalid posId " + scene.posId, ads);
            return;
        }
        for (int i = 0; i < Math.max(1, scene.adNum); i++) {
            ads.add(new IInteractionAd());
        }
        listener.onInteractionAdLoad(CODE_SUCCESS, "success", ads);
    }
}
