package com.ss.union.gamecommon;

import android.content.Context;

import com.ss.union.gamecommon.netlib.RequestParam;

import java.util.List;

/**
 * The app as NetworkUtils sees it (set with NetworkUtils.setAppContext): what goes into the
 * common request params.
 */
public interface AppContext {
    Context getContext();

    /**
     * Adds the app's own params, such as a signature, to the list.
     */
    void addAppParams(List<RequestParam> params, boolean skipShareByteCookie);

    /**
     * The app name sent as "app_name", or null to leave it out.
     */
    String getAppName();

    /**
     * The app's version name and code, as they go into the common params.
     */
    String getVersionName();

    int getVersionCode();

    /**
     * The device id sent as "uuid".
     */
    String getDeviceId();
}
