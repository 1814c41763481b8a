// Stand-in for the Kuaishou ad SDK's ad request (see com.kwad.sdk.KsAdSDK).
package com.kwad.sdk.protocol.model;

public class AdScene {
    public final long posId;
    public int adNum = 1;

    public AdScene(long posId) {
        this.posId = posId;
    }
}
