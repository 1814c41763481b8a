// Stand-in for the DouYin open SDK (outside SDK, not served): what a share carries.
package com.bytedance.sdk.account.open.aweme.base;

public interface IMediaObject {
}
