// Stand-in for the DouYin open SDK (outside SDK, not served): a share request and DouYin's answer.
package com.bytedance.sdk.account.open.aweme.share;

import com.bytedance.sdk.account.common.model.BaseReq;
import com.bytedance.sdk.account.common.model.BaseResp;
import com.bytedance.sdk.account.open.aweme.base.DYMediaContent;

public class Share {
    public static class Request extends BaseReq {
        public DYMediaContent mMediaContent;
        public String mState;
        /**
         * The activity (class name) that DouYin sends its answer to.
         */
        public String callerLocalEntry;
    }

    public static class Response extends BaseResp {
        @Override
        public int getType() {
            return 4;
        }
    }
}
