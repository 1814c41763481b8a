/*
 * BdEntryActivity calls onSuc for a successful share, otherwise onFail.
 */
package com.ss.union.sdk.videoshare.callback;

import com.ss.union.sdk.videoshare.result.DouYinShareResult;

public interface DouYinShareCallback {
    void onSuc(DouYinShareResult result);

    void onFail(DouYinShareResult result);
}
