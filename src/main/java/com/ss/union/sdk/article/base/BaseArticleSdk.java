/*
 * Base of each SDK flavour object. The constructor builds and registers the flavour's resource-id
 * map, then runs the subclass's setup hook. The request-param answers come from the TTGameConfig
 * for app name and client key and from GameSdk for versions.
 */
package com.ss.union.sdk.article.base;

import android.content.Context;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.game.sdk.TTGameConfig;
import com.ss.union.gamecommon.AppContext;
import com.ss.union.gamecommon.netlib.RequestParam;
import com.ss.union.sdk.IdRegistry;
import com.ss.union.sdk.SdkType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK object of one flavour: registers its resource ids and is the app context that
 * NetworkUtils takes its common params from.
 */
public abstract class BaseArticleSdk implements AppContext {
    private final Context context;
    private final TTGameConfig config;

    protected BaseArticleSdk(Context context, TTGameConfig config, SdkType sdkType) {
        this.context = context;
        this.config = config;
        Map<String, Integer> idMap = new HashMap<String, Integer>();
        // Both hooks run inside this constructor, before the subclass's own field initializers
        // run, so overrides must not depend on the subclass's fields.
        putResourceIds(sdkType, idMap);
        IdRegistry.setIdMap(idMap);
        initialize(context);
    }

    protected void putResourceIds(SdkType sdkType, Map<String, Integer> idMap) {
    }

    /**
     * Adds nothing by default. addAppParams passes its list and flag straight here, so a subclass
     * overrides this to add its own params.
     */
    public void appendRequestParams(List<RequestParam> args, boolean isPost) {
    }

    protected void initialize(Context context) {
    }

    public String getClientKey() {
        return config.getShareAppId();
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void addAppParams(List<RequestParam> params, boolean isPost) {
        appendRequestParams(params, isPost);
    }

    @Override
    public String getAppName() {
        // The config's appId is what gets sent as the app name.
        return config.getAppId();
    }

    @Override
    public String getVersionName() {
        // Read live from GameSdk, so this is null, and the version code is 0, until GameSdk.init
        // has run.
        return GameSdk.getInstance().getVersionName();
    }

    @Override
    public int getVersionCode() {
        return GameSdk.getInstance().getVersionCode();
    }

    /**
     * No stored device id: NetworkUtils then asks the TelephonyManager.
     */
    @Override
    public String getDeviceId() {
        return null;
    }
}
