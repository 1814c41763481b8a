/*
 * Declares what a share platform must provide: setup with the app's name, secrets and piPath, then
 * sharing typed content from an Activity, with the outcome reported through a handler.
 */
package com.sydedex.ads.platform.base;

import android.app.Activity;
import android.content.Context;

import com.sydedex.ads.bean.HPShareHandler;
import com.sydedex.ads.bean.ShareContentInfo;
import com.sydedex.ads.bean.ShareType;

/**
 * A share platform that HippoAdSdk.share hands a file to.
 */
public abstract class BaseShare {
    public abstract void init(Context context, String appName, String appSecrets, String piPath);

    public abstract void share(Activity activity, ShareType shareType, ShareContentInfo contentInfo, HPShareHandler handler);
}
