package com.sydedex.hippo_unique_id_sdk;

public final class R {
    public static final class string {
        public static final int app_name = 2131492913;
    }
}
