// Stand-in for the DouYin open SDK (outside SDK, not served): a response DouYin sends back. Here it
// travels as intent extras: toBundle writes them, TTOpenApi.handleIntent reads them with fromBundle.
package com.bytedance.sdk.account.common.model;

import android.os.Bundle;

public abstract class BaseResp {
    public static final String KEY_TYPE = "douyin_resp_type";
    public int errorCode;
    public String errorMsg;

    /**
     * 2 for an authorization response, 4 for a share response.
     */
    public abstract int getType();

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putInt("douyin_error_code", errorCode);
        bundle.putString("douyin_error_msg", errorMsg);
    }

    public void fromBundle(Bundle bundle) {
        errorCode = bundle.getInt("douyin_error_code");
        errorMsg = bundle.getString("douyin_error_msg");
    }
}
