package com.ss.union.sdk.videoshare.callback;

import com.ss.union.sdk.videoshare.result.ScreenRecordResult;

public interface ScreenRecordCallback {
    void onFail(ScreenRecordResult result);
}
