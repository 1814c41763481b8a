// Stand-in for Umeng analytics, which has no adapter here: it logs each call (see LoggingAnalytics).
package com.sydedex.ads.platform;

public class UmengAnalytics extends LoggingAnalytics {
    public UmengAnalytics() {
        super("UmengAnalytics");
    }
}
