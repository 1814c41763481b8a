package com.ss.union.sdk.videoshare.callback;

import com.ss.union.sdk.videoshare.result.ScreenRecordResult;

public interface ScreenRecordCallback {
    /**
     * The recording stopped; result.videoPath names the mp4.
     */
    void onSuc(ScreenRecordResult result);

    /**
     * The result's errno and getErrMsg tell why the recording failed.
     */
    void onFail(ScreenRecordResult result);
}
