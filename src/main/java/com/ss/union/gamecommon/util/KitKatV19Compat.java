/*
 * Turns WebView contents debugging on or off through an implementation chosen by API level: from
 * KitKat (API 19) it calls WebView.setWebContentsDebuggingEnabled, and below that the call does
 * nothing.
 */
package com.ss.union.gamecommon.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebView;

public class KitKatV19Compat {

    static final BaseImpl IMPL = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? new KitKatImpl() : new BaseImpl();

    private static class BaseImpl{
        public void setWebContentsDebuggingEnabled(boolean enable) {

        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static class KitKatImpl extends BaseImpl {
        @Override
        public void setWebContentsDebuggingEnabled(boolean enable) {
            try {
                // Any Exception from the platform call is swallowed, so callers get no sign of
                // failure.
                WebView.setWebContentsDebuggingEnabled(enable);
            } catch (Exception e) {

            }
        }
    }

    public static void setWebContentsDebuggingEnabled(boolean enable) {
        IMPL.setWebContentsDebuggingEnabled(enable);
    }

}
