// Stand-in for the DouYin open SDK (outside SDK, not served): a request sent to DouYin.
package com.bytedance.sdk.account.common.model;

public abstract class BaseReq {
}
