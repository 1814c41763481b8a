// Stand-in for the DouYin open SDK (outside SDK, not served): the authorization response.
package com.bytedance.sdk.account.common.model;

import android.os.Bundle;

/**
 * Type 2; it carries the auth code and granted permissions as extra bundle keys.
 */
public class SendAuth {
    public static class Response extends BaseResp {
        public String authCode;
        public String grantedPermissions;

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("douyin_auth_code", authCode);
            bundle.putString("douyin_granted_permissions", grantedPermissions);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            authCode = bundle.getString("douyin_auth_code");
            grantedPermissions = bundle.getString("douyin_granted_permissions");
        }
    }
}
