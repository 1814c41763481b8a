// Stand-in for the DouYin open SDK (outside SDK, not served): the content of a share.
package com.bytedance.sdk.account.open.aweme.base;

public class DYMediaContent {
    public IMediaObject mMediaObject;
}
