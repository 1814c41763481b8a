// Stand-in for the ByteDance tracker (tttracker), which has no adapter here: it logs each call (see LoggingAnalytics).
package com.sydedex.ads.platform;

public class TTAnalytics extends LoggingAnalytics {
    public TTAnalytics() {
        super("TTAnalytics");
    }
}
