/*
 * Keeps app-wide SDK settings as a singleton that must be installed with init before getInstance
 * is used. The first activity creation loads settings from the private "game_app_setting"
 * preferences. Each resume may start a remote settings fetch, at most about hourly. Fetch results
 * and config-update signals arrive as messages on a main-looper handler; changed values are merged
 * in and written back. A separate cache-size path adds a base size measured on a background thread
 * to a shared static delta and reports the sum to weakly held listeners.
 */
package com.ss.union.sdk.article.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ss.union.gamecommon.app.lifecycle.ActivityLifecycleListener;
import com.ss.union.gamecommon.config.listener.ConfigUpdateListener;
import com.ss.union.gamecommon.util.IdCache;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.MiscUtils;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.gamecommon.util.SharedPrefsEditorCompat;
import com.ss.union.gamecommon.util.WeakContainer;
import com.ss.union.gamecommon.util.WeakHandler;
import com.ss.union.sdk.article.settings.AppSettingsFetcher;
import com.ss.union.sdk.article.settings.AppSettingsFetcher.ConfigEvent;
import com.ss.union.sdk.common.AppContextHolder;
import com.ss.union.sdk.common.cache.CacheCleaner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkAppData implements ActivityLifecycleListener, ConfigUpdateListener, WeakHandler.IHandler {

    /**
     * Measures the cache off the main thread, then hands the result back to the main looper
     * through the handler so listeners are called there.
     */
    class CacheSizeThread extends Thread {
        final CacheSizeCalculator calculator;

        CacheSizeThread(CacheSizeCalculator calculator) {
            super("CacheSizeThread");
            this.calculator = calculator;
        }

        @Override
        public void run() {
            long now = System.currentTimeMillis();
            long total = calculator.calculateCacheSize();
            Logger.d("AppLog", "calculate cache size time: " + (System.currentTimeMillis() - now));
            // The delta is zeroed right after the fresh total is stored, so it only counts growth
            // since this measurement; e.g. base 500 + delta 120 was reported as 620, and a new
            // measurement of 630 becomes base 630, delta 0.
            cacheSizeReady = true;
            cacheSize.set(total);
            cacheSizeDelta.set(0);
            handler.post(cacheSizeUpdateTask);
        }
    }

    /**
     * Set only by init; getInstance throws IllegalStateException while it is still null.
     */
    protected static SdkAppData instance;
    public static boolean debugEnabled;
    private static final ColorFilter grayscaleFilter = new ColorMatrixColorFilter(new float[]{
            1, 0, 0, 0, -90,
            0, 1, 0, 0, -90,
            0, 0, 1, 0, -90,
            0, 0, 0, 1, 0});
    /**
     * Static and atomic so other code can add to it from any thread; computeCacheSize adds it to
     * the measured base.
     */
    public static final AtomicLong cacheSizeDelta = new AtomicLong();
    /**
     * Guards the version comparison and thread start in notifyCacheChanged, so two callers cannot
     * both see the versions differ and start two measurements.
     */
    private final Object lock = new Object();
    protected WeakHandler handler;
    private final WeakContainer<CacheSizeListener> cacheSizeListeners;
    private WeakReference<CacheSizeCalculator> calculatorRef;
    private final WeakContainer<Object> observers;
    private long lastFlushTime;
    private long lastCheckTime;
    /**
     * Volatile because these timestamps can be read on the handler thread while lifecycle
     * callbacks write them; handleMsg uses the pause time to decide whether a config update may
     * run.
     */
    private volatile long lastResumeTime;
    private volatile long lastPauseTime;
    /**
     * Held weakly so a finished activity can be collected; handleMsg treats a cleared reference as
     * "no activity in front".
     */
    private WeakReference<Activity> activityRef;
    private boolean firstLaunchDone;
    /**
     * lastFetchTime moves when a result arrives, lastRequestTime when a request is attempted;
     * fetchIfDue needs both gaps to have passed.
     */
    private long lastFetchTime;
    private long lastRequestTime;
    /**
     * Set when a fetch starts and cleared only by message 10012, so overlapping fetches are not
     * started.
     */
    private boolean fetchInProgress;
    /**
     * Makes ensureLoaded load settings and clean the cache only once per instance.
     */
    private boolean dataLoaded;
    protected boolean dirty;
    /**
     * The raw JSON text is kept next to the parsed list so applyConfig can detect a change with
     * one string comparison.
     */
    private String interceptUrls;
    private List<String> interceptUrlList;
    private String downloadWhiteList;
    private List<String> downloadWhiteListItems;
    private boolean notifyEnabled;
    private IdCache notifyMessageIds;
    private int keepNotifyCount;
    private int maxNotifyCount;
    private int notifyFreshPeriod;
    private long clearCacheTime;
    /**
     * notifyCacheChanged starts a new measurement whenever these two differ, then copies the
     * pending value into the reported one.
     */
    private int pendingCacheVersion;
    private int reportedCacheVersion;
    private final AtomicLong cacheSize;
    private boolean cacheSizeReady;
    private boolean nightModeToggled;
    private boolean allowHtmlVideo;
    private String httpReferer;
    private int webviewDestroyMode;
    private long sendInstallAppsInterval;
    private long sendRecentAppsInterval;
    /**
     * Posted by CacheSizeThread once a measurement finishes, so notifyCacheChanged runs on the
     * main looper.
     */
    private final Runnable cacheSizeUpdateTask;
    protected final Context context;
    private final AppContextHolder appContextHolder;

    public SdkAppData(AppContextHolder appContextHolder) {
        // Messages on the main looper are routed back to handleMsg.
        this.handler = new WeakHandler(Looper.getMainLooper(), this);
        this.cacheSizeListeners = new WeakContainer<SdkAppData.CacheSizeListener>();
        this.observers = new WeakContainer<Object>();
        this.lastFlushTime = 0;
        this.lastCheckTime = 0;
        this.lastResumeTime = 0;
        this.lastPauseTime = 0;
        this.firstLaunchDone = false;
        this.lastFetchTime = 0;
        this.lastRequestTime = 0;
        this.fetchInProgress = false;
        this.dataLoaded = false;
        this.dirty = false;
        this.interceptUrls = "";
        this.interceptUrlList = new ArrayList<String>();
        this.downloadWhiteList = "";
        this.downloadWhiteListItems = new ArrayList<String>();
        this.notifyEnabled = true;
        this.notifyMessageIds = new IdCache(10);
        this.keepNotifyCount = 0;
        this.maxNotifyCount = 0;
        this.notifyFreshPeriod = 0;
        this.clearCacheTime = 0;
        this.pendingCacheVersion = 0;
        this.reportedCacheVersion = 0;
        this.cacheSize = new AtomicLong(0);
        this.cacheSizeReady = false;
        this.nightModeToggled = false;
        this.allowHtmlVideo = true;
        this.httpReferer = null;
        this.webviewDestroyMode = 2;
        this.sendInstallAppsInterval = 0;
        this.sendRecentAppsInterval = 0;
        this.cacheSizeUpdateTask = new Runnable() {
            @Override
            public void run() {
                notifyCacheChanged();
            }
        };
        this.appContextHolder = appContextHolder;
        this.context = appContextHolder.getContext();
    }

    /**
     * Base plus shared delta, e.g. 1000 measured + 250 added since = 1250.
     */
    private long computeCacheSize() {
        return (cacheSize.get() + cacheSizeDelta.get());
    }

    /**
     * The fetch time is recorded even when nothing changed, so the next fetch still waits an hour;
     * settings are saved only when the first-launch flag is newly set or applyConfig reports a
     * change.
     */
    private void onConfigEvent(ConfigEvent event) {
        boolean changed = false;

        this.lastFetchTime = System.currentTimeMillis();
        if (event.firstLaunch && !this.firstLaunchDone) {
            this.firstLaunchDone = true;
            changed = true;
        }

        if (event.config != null && this.applyConfig(event.config)) {
            changed = true;
        }

        if (changed) {
            this.saveSettings(this.context);
        }

    }

    public static void init(SdkAppData data) {
        if (data == null) {
            throw new IllegalArgumentException("SdkAppData can not be null");
        } else {
            instance = data;
            if (Logger.debug()) {
                Logger.d("Process", " AppData = " + instance.toString() + " pid = " + android.os.Process.myPid());
            }

        }
    }

    /**
     * A null array adds nothing, and empty strings are skipped, so ["a","",""] yields just "a".
     */
    private void addNonEmptyStrings(JSONArray array, List<String> list) {
        if (array != null) {
            int length = array.length();

            for (int i = 0; i < length; ++i) {
                String value = array.optString(i);
                if (value != null && value.length() > 0) {
                    list.add(value);
                }
            }
        }

    }

    /**
     * Listeners get the version reported before this call; e.g. pending 3, reported 2: listeners
     * see version 2, reported becomes 3 and a measurement starts; when it finishes this runs
     * again, and listeners see version 3 with the fresh total and no new thread. If the calculator
     * was collected, the version is still adopted but nothing is measured.
     */
    private void notifyCacheChanged() {
        long total = computeCacheSize();
        Iterator<CacheSizeListener> it = this.cacheSizeListeners.iterator();
        while (it.hasNext()) {
            CacheSizeListener sizeListener = it.next();
            if (sizeListener != null) {
                sizeListener.onCacheSizeChanged(this.reportedCacheVersion, total);
            }
        }

        synchronized (this.lock) {
            if (this.pendingCacheVersion != this.reportedCacheVersion) {
                this.reportedCacheVersion = this.pendingCacheVersion;
                CacheSizeCalculator calculator = null;
                if (this.calculatorRef != null) {
                    calculator = this.calculatorRef.get();
                }

                if (calculator != null) {
                    (new CacheSizeThread(calculator)).start();
                }
            }

        }
    }


    public static SdkAppData getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SdkAppData not init");
        } else {
            return instance;
        }
    }

    /**
     * Writes every field, not just changed ones, and commits through
     * SharedPrefsEditorCompat.apply; dirty is cleared first.
     */
    private void saveSettings(Context context) {
        this.dirty = false;
        SharedPreferences.Editor editor = context.getSharedPreferences("game_app_setting", Context.MODE_PRIVATE).edit();
        this.writeSettings(editor);
        SharedPrefsEditorCompat.apply(editor);
    }


    @Override
    public void onActivityCreated(Activity activity) {
        ensureLoaded(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Remembers this activity and its resume time before checking whether a fetch is due.
        this.activityRef = new WeakReference<Activity>(activity);
        this.lastResumeTime = System.currentTimeMillis();
        fetchIfDue(activity);
    }


    /**
     * Missing or non-numeric keys yield -1, which the callers reject with their "> 0" or ">= 0"
     * checks.
     */
    protected int optIntValue(JSONObject jsonObject, String key) {
        return jsonObject.optInt(key, -1);
    }


    private void cleanCache(Context context) {
        CacheCleaner.clearCache(context);
    }


    /**
     * 数据都是从SharePreferences里面读取的
     */
    void ensureLoaded(Context context) {
        if (!this.dataLoaded) {
            this.dataLoaded = true;
            this.loadSettings(context);
            this.cleanCache(context);
        }

    }

    /**
     * Keys and types here must match readSettings, or saved values are lost on the next load.
     */
    protected void writeSettings(SharedPreferences.Editor editor) {
        editor.putBoolean("notify_enabled", this.notifyEnabled);
        editor.putString("notify_message_ids", this.notifyMessageIds.saveIds());
        editor.putInt("keep_notify_count", this.keepNotifyCount);
        editor.putInt("max_notify_count", this.maxNotifyCount);
        editor.putInt("notify_fresh_period", this.notifyFreshPeriod);
        editor.putLong("clear_cache_time", this.clearCacheTime);
        editor.putBoolean("night_mode_toggled", this.nightModeToggled);
        editor.putBoolean("allow_html_video", this.allowHtmlVideo);
        editor.putString("intercept_urls", this.interceptUrls);
        editor.putString("http_referer", this.httpReferer);
        editor.putInt("webview_destroy_mode", this.webviewDestroyMode);
        editor.putString("download_white_list", this.downloadWhiteList);
        editor.putLong("send_install_apps_interval", this.sendInstallAppsInterval);
        editor.putLong("send_recent_apps_interval", this.sendRecentAppsInterval);
    }


    /**
     * Each value falls back to the same default the constructor sets; clear_cache_time falls back
     * to the current field.
     */
    protected void readSettings(SharedPreferences sp) {
        this.notifyEnabled = sp.getBoolean("notify_enabled", true);
        this.notifyMessageIds.loadIds(sp.getString("notify_message_ids", ""));
        this.keepNotifyCount = sp.getInt("keep_notify_count", 0);
        this.maxNotifyCount = sp.getInt("max_notify_count", 0);
        this.notifyFreshPeriod = sp.getInt("notify_fresh_period", 0);
        this.clearCacheTime = sp.getLong("clear_cache_time", this.clearCacheTime);
        this.nightModeToggled = sp.getBoolean("night_mode_toggled", false);
        this.allowHtmlVideo = sp.getBoolean("allow_html_video", true);
        this.interceptUrls = sp.getString("intercept_urls", "");

        // A malformed stored array is swallowed, so the list stays empty or partly filled while
        // the raw string is kept.
        try {
            this.interceptUrlList.clear();
            if (this.interceptUrls.length() > 0) {
                this.addNonEmptyStrings(new JSONArray(this.interceptUrls), this.interceptUrlList);
            }
        } catch (Exception ignored) {
        }

        this.httpReferer = sp.getString("http_referer", null);
        this.webviewDestroyMode = sp.getInt("webview_destroy_mode", 2);
        this.downloadWhiteList = sp.getString("download_white_list", "");

        try {
            this.downloadWhiteListItems.clear();
            if (this.downloadWhiteList.length() > 0) {
                this.addNonEmptyStrings(new JSONArray(this.downloadWhiteList), this.downloadWhiteListItems);
            }
        } catch (Exception ignored) {
        }

        this.sendInstallAppsInterval = sp.getLong("send_install_apps_interval", 0);
        this.sendRecentAppsInterval = sp.getLong("send_recent_apps_interval", 0);
    }

    /**
     * Compares each JSON value with the current field and updates only the ones that differ,
     * returning true if any did; invalid or missing numbers keep the old value for the count and
     * mode fields.
     */
    protected boolean applyConfig(JSONObject jsonObject) {
        boolean changed = false;

        int value = this.optIntValue(jsonObject, "max_notify_count");
        if (value > 0 && value != this.maxNotifyCount) {
            this.maxNotifyCount = value;
            changed = true;
        }

        value = this.optIntValue(jsonObject, "notify_fresh_period");
        if (value > 0 && value != this.notifyFreshPeriod) {
            this.notifyFreshPeriod = value;
            changed = true;
        }

        // Breaking out of the labeled block skips the update when the array is unchanged or cannot
        // be read; a missing array reads as "", so a non-empty stored list gets cleared.
        interceptBlock:
        {
            String urls;
            JSONArray urlArray;
            try {
                urls = "";
                urlArray = jsonObject.optJSONArray("intercept_urls");
                if (urlArray != null) {
                    urls = urlArray.toString();
                }

                if (urls.equals(this.interceptUrls)) {
                    break interceptBlock;
                }
            } catch (Exception e) {
                break interceptBlock;
            }

            try {
                this.interceptUrlList.clear();
                this.interceptUrls = urls;
                this.addNonEmptyStrings(urlArray, this.interceptUrlList);
            } catch (Exception ignored) {
            }

            changed = true;
        }

        // A missing key reads as -1, which counts as allowed; only an explicit 0 turns it off.
        boolean allowVideo = this.optIntValue(jsonObject, "allow_html_video") != 0;
        if (allowVideo != this.allowHtmlVideo) {
            this.allowHtmlVideo = allowVideo;
            changed = true;
        }

        String referer = jsonObject.optString("http_referer", null);
        if (!MiscUtils.nullEquals(referer, this.httpReferer)) {
            this.httpReferer = referer;
            changed = true;
        }

        value = this.optIntValue(jsonObject, "webview_destroy_mode");
        // Unlike the notify counts, 0 is accepted here; only the -1 "missing" value is rejected.
        if (value != this.webviewDestroyMode && value >= 0) {
            this.webviewDestroyMode = value;
            changed = true;
        }

        whiteListBlock:
        {
            String whiteList;
            JSONArray array;
            try {
                whiteList = "";
                array = jsonObject.optJSONArray("download_white_list");
                if (array != null) {
                    whiteList = array.toString();
                }

                if (whiteList.equals(this.downloadWhiteList)) {
                    break whiteListBlock;
                }
            } catch (Exception e) {
                break whiteListBlock;
            }

            try {
                this.downloadWhiteListItems.clear();
                this.downloadWhiteList = whiteList;
                this.addNonEmptyStrings(array, this.downloadWhiteListItems);
            } catch (Exception ignored) {
            }

            changed = true;
        }

        // A missing key reads as 0, so a config without these intervals resets them to 0.
        long interval = jsonObject.optLong("send_install_apps_interval", 0);
        if (interval >= 0 && interval != this.sendInstallAppsInterval) {
            this.sendInstallAppsInterval = interval;
            changed = true;
        }

        interval = jsonObject.optLong("send_recent_apps_interval", 0);
        if (interval >= 0 && interval != this.sendRecentAppsInterval) {
            this.sendRecentAppsInterval = interval;
            changed = true;
        }

        return changed;
    }


    protected void loadSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("game_app_setting", Context.MODE_PRIVATE);
        this.readSettings(prefs);
    }

    /**
     * Posts message 102 so the update is handled on the main looper.
     */
    @Override
    public void onConfigUpdate() {
        this.handler.sendEmptyMessage(102);
    }

    /**
     * E.g. last result at t: a resume at t+30 min does nothing; at t+61 min with the last attempt
     * over 2 min ago the attempt time is recorded even if the network is down, so retries wait 2
     * minutes. The fetcher receives true while no first-launch event has been applied.
     */
    protected void fetchIfDue(Context context) {
        long now = System.currentTimeMillis();
        if (context != null) {
            if (!this.fetchInProgress) {
                // one hour since the last fetch result, two minutes since the last request
                if (now - this.lastFetchTime > 3600000L && now - this.lastRequestTime > 120000L) {
                    this.lastRequestTime = now;
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        this.fetchInProgress = true;
                        new AppSettingsFetcher(this.context, this.handler, !this.firstLaunchDone).startFetch();
                    }
                }
            }
        }

    }


    public boolean isNightModeToggled() {
        return this.nightModeToggled;
    }


    public boolean isFetchAllowed() {
        return true;
    }

    public boolean isReportAllowed() {
        return true;
    }


    public long getSendInstallAppsInterval() {
        return this.sendInstallAppsInterval;
    }

    /**
     * For 102 the update is skipped only when no activity is held and the last pause was at least
     * 20 s ago, e.g. activity collected and paused 25 s ago. For 10012 the in-progress flag is
     * cleared before the payload is checked, so a bad payload still allows the next fetch.
     */
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 102:
                Activity activity = this.activityRef != null ? this.activityRef.get() : null;
                boolean shouldUpdate = true;
                if (activity == null && System.currentTimeMillis() - this.lastPauseTime >= 20000L) {
                    shouldUpdate = false;
                }

                Log.e("AppLog", "handleMsg: 处理配置更新 ----" + shouldUpdate);
                if (shouldUpdate) {
                    AppConfigManager.getInstance(this.context).update();
                }
                Log.e("AppLog", "handleMsg: config update ");
                break;
            case 10012:
                this.fetchInProgress = false;
                if (msg.obj instanceof ConfigEvent) {
                    this.onConfigEvent((ConfigEvent) msg.obj);
                }
        }

    }

    public long getSendRecentAppsInterval() {
        return this.sendRecentAppsInterval;
    }


    /**
     * Receives the reported version and the combined size from notifyCacheChanged.
     */
    public interface CacheSizeListener {
        void onCacheSizeChanged(int version, long size);
    }

    /**
     * Called on CacheSizeThread, never on the main looper.
     */
    public interface CacheSizeCalculator {
        long calculateCacheSize();
    }
}
