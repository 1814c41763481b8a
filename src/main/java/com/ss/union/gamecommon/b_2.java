package com.ss.union.gamecommon;

import android.content.Context;

import com.ss.union.gamecommon.netlib.RequestParam;

import java.util.List;

/**
 * The app as NetworkUtils sees it (set with NetworkUtils.setAppContext): what goes into the
 * common request params.
 */
public interface b_2 {
    Context f();

    /**
     * Adds the app's own params, such as a signature, to the list.
     */
    void a(List<RequestParam> params, boolean skipShareByteCookie);

    /**
     * The app name sent as "app_name", or null to leave it out.
     */
    String b();

    /**
     * The version name; h() is the version code.
     */
    String g();

    int h();

    /**
     * The device id sent as "uuid".
     */
    String i();
}
