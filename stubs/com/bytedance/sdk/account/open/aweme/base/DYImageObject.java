// Stand-in for the DouYin open SDK (outside SDK, not served): local pictures to share.
package com.bytedance.sdk.account.open.aweme.base;

import java.util.ArrayList;

public class DYImageObject implements IMediaObject {
    public ArrayList<String> mImagePaths;
}
