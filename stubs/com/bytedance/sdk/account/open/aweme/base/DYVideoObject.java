// Stand-in for the DouYin open SDK (outside SDK, not served): local videos to share.
package com.bytedance.sdk.account.open.aweme.base;

import java.util.ArrayList;

public class DYVideoObject implements IMediaObject {
    public ArrayList<String> mVideoPaths;
}
