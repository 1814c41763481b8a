package com.sydedex.ads.platform;

import android.content.Context;

import com.ss.union.game.sdk.SsGameApi;
import com.sydedex.ads.utils.Logger;

/**
 * The game-union SDK, started for an enabled "ssgame" entry of the config.
 */
public class SSGame {

    public void init(Context context, String appId, String shareAppId, String adAppId) {
        // Logged only after init returns, so an init that throws logs nothing.
        SsGameApi.init(context, appId, shareAppId, adAppId);
        Logger.i("SSGame init: appId=" + appId + ", shareAppId=" + shareAppId + ", adAppId=" + adAppId);
    }
}
