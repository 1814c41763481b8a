// Stand-in for the Kuaishou ad SDK's app info (see KsAdSDK).
package com.kwad.sdk;

public class ProductInfo {
    public String appId;
    public String name;
}
