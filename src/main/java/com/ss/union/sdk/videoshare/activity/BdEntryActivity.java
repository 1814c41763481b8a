/*
 * DouYin's open SDK reads the launch intent and calls back onReq, onResp or onErrorIntent, and
 * each of these paths ends by finishing the activity. A share response becomes a DouYinShareResult
 * that carries the error code. That result goes to the callback stored in VideoShareManager. The
 * answer is then forwarded to the DTO's back class when one is named, and the manager's pending
 * share is cleared.
 */
package com.ss.union.sdk.videoshare.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.account.common.api.BDApiEventHandler;
import com.bytedance.sdk.account.common.model.BaseReq;
import com.bytedance.sdk.account.common.model.BaseResp;
import com.bytedance.sdk.account.open.aweme.impl.TTOpenApiFactory;
import com.bytedance.sdk.account.open.aweme.share.Share;
import com.ss.union.sdk.videoshare.VideoShareManager;
import com.ss.union.sdk.videoshare.callback.DouYinShareCallback;
import com.ss.union.sdk.videoshare.dto.DouYinShareDTO;
import com.ss.union.sdk.videoshare.result.DouYinShareResult;

/**
 * Receives DouYin's answer to a share (DouYinShareHelper names it as the caller's entry), reports
 * it to the share's callback and hands the answer on to the share's back class.
 */
public class BdEntryActivity extends Activity implements BDApiEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TTOpenApiFactory.create(this).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only share responses are reported; any other response just closes the activity.
        if (resp instanceof Share.Response) {
            VideoShareManager manager = VideoShareManager.getInstance();
            DouYinShareCallback callback = manager.getDouYinCallback();
            DouYinShareDTO dto = manager.getDouYinShareDTO();
            DouYinShareResult result = new DouYinShareResult();
            result.setErrno(resp.errorCode);
            // The back-class hand-off and the clearing below still run when no callback was set.
            if (callback != null) {
                if (resp.isSuccess()) {
                    callback.onSuc(result);
                } else {
                    callback.onFail(result);
                }
            }
            if (dto != null && !TextUtils.isEmpty(dto.backClassName)) {
                // The back activity gets the same extras DouYin sent here, so it can read the
                // answer itself.
                startActivity(new Intent().setClassName(this, dto.backClassName).putExtras(getIntent()));
            }
            // Cleared only after the callback and DTO have been read above.
            manager.clearDouYinShare();
        }
        finish();
    }

    @Override
    public void onErrorIntent(Intent intent) {
        finish();
    }
}
