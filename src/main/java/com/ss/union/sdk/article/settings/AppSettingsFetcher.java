package com.ss.union.sdk.article.settings;

import android.content.Context;

import com.ss.union.gamecommon.PriorityTask;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.gamecommon.util.WeakHandler;

import org.json.JSONObject;

/**
 * Fetches the SDK settings on the API queue and posts message 10012 with a ConfigEvent to the
 * handler; the event's config is null when the fetch failed.
 */
public class AppSettingsFetcher extends PriorityTask {
    /**
     * The settings endpoint (GET with common params, answers {"message":"success","data":{...}}).
     */
    public static volatile String settingsUrl;

    private final WeakHandler handler;
    /**
     * Carried into the ConfigEvent so the handler can tell a first-launch fetch apart.
     */
    private final boolean firstLaunch;

    public AppSettingsFetcher(Context context, WeakHandler handler, boolean firstLaunch) {
        this.handler = handler;
        this.firstLaunch = firstLaunch;
    }

    public void startFetch() {
        enqueue();
    }

    @Override
    public void run() {
        JSONObject config = null;
        // Any exception from the request or from parsing the body is logged and leaves config
        // null.
        try {
            JSONObject response = new JSONObject(NetworkUtils.executeGet(0, settingsUrl));
            if (isSuccess(response)) {
                config = response.optJSONObject("data");
            }
        } catch (Exception e) {
            Logger.w("AppSettingsFetcher", "settings fetch failed: " + e);
        }
        // Sent on every run, even after a failure, so the handler always hears back once per
        // fetch. A null config in the event marks the failure.
        handler.sendMessage(handler.obtainMessage(10012, new ConfigEvent(firstLaunch, config)));
    }

    public static class ConfigEvent {
        public final boolean firstLaunch;
        public final JSONObject config;

        public ConfigEvent(boolean firstLaunch, JSONObject config) {
            this.firstLaunch = firstLaunch;
            this.config = config;
        }
    }
}
