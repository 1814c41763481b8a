// Stand-in for the Kuaishou ad SDK's ad container types (see com.kwad.sdk.KsAdSDK).
package com.kwad.sdk.view;

public class AdContainerDefine {
    public static class AdContainerTypeBuilder {
    }
}
