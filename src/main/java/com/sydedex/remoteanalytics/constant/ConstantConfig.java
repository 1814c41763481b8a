/*
 * Shared constants: the version details logged at init, the two internal event names, and the
 * broadcast action the receiver filters on.
 */
package com.sydedex.remoteanalytics.constant;

public class ConstantConfig {
    public static final String HIPPO_SDK_VERSION_NAME = "1.1.0";
    public static final int HIPPO_SDK_VERSION_CODE = 2;
    public static final String HIPPO_UPDATE_EVENT = "hp_remote_config_updated";
    public static final String HIPPO_SESSION_EVENT = "hp_remote_config_session";
    public static final String ANALYTICS_ACTION = "analyticsAction";

}
