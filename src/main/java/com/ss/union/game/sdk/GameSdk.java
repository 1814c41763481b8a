/*
 * Keeps the host app's version code and name in one shared instance, filled by init from the
 * package manager's entry for the app's own package. The getters return 0 and null before init and
 * after a failed lookup.
 */
package com.ss.union.game.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The game's version as the SDK reports it; read once by SsGameApi.init.
 */
public class GameSdk {
    private static final GameSdk INSTANCE = new GameSdk();
    private int versionCode;
    private String versionName;

    public static GameSdk getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("deprecation")
    void init(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (Exception e) {
            // Any lookup failure resets both fields rather than keeping values from an earlier
            // call.
            versionCode = 0;
            versionName = null;
        }
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
