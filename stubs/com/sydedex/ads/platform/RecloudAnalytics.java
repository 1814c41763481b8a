// Stand-in for the recloud analytics, which has no adapter here: it logs each call (see LoggingAnalytics).
package com.sydedex.ads.platform;

public class RecloudAnalytics extends LoggingAnalytics {
    public RecloudAnalytics() {
        super("RecloudAnalytics");
    }
}
