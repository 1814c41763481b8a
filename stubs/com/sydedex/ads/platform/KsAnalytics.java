// Stand-in for the Kuaishou analytics, which has no adapter here: it logs each call (see LoggingAnalytics).
package com.sydedex.ads.platform;

public class KsAnalytics extends LoggingAnalytics {
    public KsAnalytics() {
        super("KsAnalytics");
    }
}
