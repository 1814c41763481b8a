package com.ss.union.game.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The game's version as the SDK reports it; set up by SsGameApi.init.
 */
public class GameSdk {
    private static final GameSdk INSTANCE = new GameSdk();
    private Context context;

    public static GameSdk getInstance() {
        return INSTANCE;
    }

    void init(Context context) {
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    public int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? null : info.versionName;
    }

    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
