/*
 * Static entry point that forwards app events to the Analytics backend, merging in remotely
 * supplied constants and applying an optional event-name filter. init requires an Activity context
 * and non-null keys. It then starts the backend and stores this session's start time in a file,
 * after reading back the previous one. It also registers a local broadcast receiver for
 * ANALYTICS_ACTION and falls back on values from Reflection for any preset still unset. Whenever
 * constants are available, they replace foregroundMap and an update event carrying
 * last_session_timestamp is sent. A foreground listener times each foreground stretch and sends a
 * session event with time_spent when the app goes to the background.
 */
package com.sydedex.remoteanalytics.analytics;

import static com.sydedex.remoteanalytics.constant.ConstantConfig.ANALYTICS_ACTION;
import static com.sydedex.remoteanalytics.constant.ConstantConfig.HIPPO_SDK_VERSION_CODE;
import static com.sydedex.remoteanalytics.constant.ConstantConfig.HIPPO_SDK_VERSION_NAME;
import static com.sydedex.remoteanalytics.constant.ConstantConfig.HIPPO_SESSION_EVENT;
import static com.sydedex.remoteanalytics.constant.ConstantConfig.HIPPO_UPDATE_EVENT;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.sydedex.remoteanalytics.listener.ForegroundCallbacks;
import com.sydedex.remoteanalytics.util.ApplicationUtil;
import com.sydedex.remoteanalytics.util.DataTypeConversionUtil;
import com.sydedex.remoteanalytics.util.Logger;
import com.sydedex.remoteanalytics.util.SessionTimeStampHelper;
import com.sydedex.remoteanalytics.util.SessionTimeStampUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HippoConfigAnalytics {
    /**
     * volatile for the double-checked lock in getInstance; the class has no instance fields, so
     * all state lives in the statics below.
     */
    private volatile static HippoConfigAnalytics hippoConfigAnalytics;
    //阿里私有化云的日志接入
    private static Analytics analytics = HPAliyunAnalytics.getInstance();
    //当前应用的上下文
    private static Context mContext;
    //线上后台开放的事件列表
    private static List<String> presetVariates;
    //过滤器列表
    private static List<String> presetFilters;
    //线上后台写入的变量
    private static Map<String, String> presetConstants;
    //每个session签发的时间戳
    private static SessionTimeStampUtil sessionTimeStampUtil;
    //上一个session的session_id
    private static String lastSessionTimeStamp = "0";
    //计算 time_spent 需要用到的变量
    private static long enterTime;
    /**
     * exitTime and foregroundTime are written only when the app goes to the background; enterTime
     * is reset each time it returns to the foreground.
     */
    private static long exitTime;
    private static long foregroundTime;
    /**
     * Shared by the receiver, readPresetsByReflection and the background callback; it is cleared
     * and refilled whenever new constants arrive.
     */
    private static Map<String, String> foregroundMap = new HashMap<>();
    //广播
    private static LocalBroadcastManager localBroadcastManager;
    /**
     * Kept so that a later init or destroy can unregister the exact objects registered earlier.
     */
    private static BroadcastReceiver broadcastReceiver;
    private static ForegroundCallbacks.Listener foregroundListener;

    /**
     * Double-checked locking, as in HPAliyunAnalytics; callers can also use the static methods
     * directly.
     */
    public static HippoConfigAnalytics getInstance() {
        if (hippoConfigAnalytics == null) {
            synchronized (HippoConfigAnalytics.class) {
                if (hippoConfigAnalytics == null)
                    hippoConfigAnalytics = new HippoConfigAnalytics();
            }
        }
        return hippoConfigAnalytics;
    }


    /**
     * If the context is not an Activity, or either key is null, this logs and returns before the
     * backend, session file, receiver or listener are set up.
     */
    public static void init(Context context, String appKey, String appSecret, String channel) {
        Logger.i("hippo_analytics_sdk_version_name" + ":" + HIPPO_SDK_VERSION_NAME + ", "
                + "hippo_analytics_sdk_version_code" + ":" + HIPPO_SDK_VERSION_CODE);
        Application application = ApplicationUtil.application();
        if (context instanceof Activity) {
            // mContext is set before the key check, so a call that fails on a null key still
            // leaves it set.
            mContext = context;
        } else {
            Logger.e("HippoConfigAnalytics init failed." + "Context is not Activity.");
            return;
        }
        if (appKey == null || appSecret == null) {
            Logger.e("HippoConfigAnalytics init failed."
                    + " Aliyun's appKey or Aliyun's appSecret is null.");
            return;
        }
        // channel may be null here; the backend replaces it with "default".
        analytics.init(application, context, appKey, appSecret, channel);

        //读取上一个Session的session_id: lastSessionTimeStamp
        sessionTimeStampUtil = SessionTimeStampHelper.read(context);
        // A missing or unreadable file gives null, leaving lastSessionTimeStamp at its initial
        // "0".
        if (sessionTimeStampUtil != null)
            lastSessionTimeStamp = String.valueOf(sessionTimeStampUtil.getLastSessionTimeStamp());
        //把当前Session的session_id写入dat文件
        sessionTimeStampUtil = new SessionTimeStampUtil();
        // Stored in seconds, e.g. 12345678 ms becomes 12345; the next init reads this back as
        // last_session_timestamp.
        sessionTimeStampUtil.setLastSessionTimeStamp(System.currentTimeMillis() / 1000);
        SessionTimeStampHelper.write(context, sessionTimeStampUtil);

        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        // A receiver from an earlier init is replaced, so each broadcast is handled once.
        if (broadcastReceiver != null) {
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra is turned into a string and parsed as JSON; malformed JSON is logged
                // and leaves the earlier presetConstants in place.
                Serializable constants = intent.getSerializableExtra("constants");
                if (constants != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(constants.toString());
                        presetConstants = DataTypeConversionUtil.jsonObjectToHashMap(jsonObject);
                    } catch (JSONException e) {
                        Logger.e("JSONObject error: " + e.getMessage());
                    }
                    Logger.i("broadcastReceiver results："
                            + "presetConstants: " + presetConstants);
                }
                Serializable variates = intent.getSerializableExtra("variates");
                if (variates != null) {
                    presetVariates = DataTypeConversionUtil
                            .stringToArrayList(variates.toString());
                    Logger.i("broadcastReceiver results："
                            + "presetVariates: " + presetVariates);
                }
                // Filters arrive as a plain string extra, unlike the two serializable extras
                // above.
                String filters = intent.getStringExtra("filters");
                if (filters != null) {
                    presetFilters = DataTypeConversionUtil
                            .stringToArrayList(filters);
                    Logger.i("broadcastReceiver results："
                            + "presetFilters: " + presetFilters);
                }
                // This runs whenever presetConstants is non-null, including values kept from an
                // earlier broadcast, so a broadcast carrying only filters also resends the update
                // event.
                if (presetConstants != null) {
                    foregroundMap.clear();
                    foregroundMap.putAll(presetConstants);
                    sendUpdateEvent();
                }
            }
        };
        localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter(ANALYTICS_ACTION));
        // Runs after the receiver is registered and fills only the presets that are still null.
        readPresetsByReflection();
        // The foreground listener of an earlier init call is replaced, so each session event is
        // sent once.
        sendSpentEvent(application);
        Logger.d("HippoConfigAnalytics init succeeded.");
    }


    private static void sendSpentEvent(Application application) {
        // enterTime starts now, so the first background event measures the time from init.
        ForegroundCallbacks.init(application);
        enterTime = System.currentTimeMillis();
        ForegroundCallbacks.get().removeListener(foregroundListener);
        foregroundListener = new ForegroundCallbacks.Listener() {
            @Override
            public void onBecameForeground() {
                Logger.d("当前程序切换到前台");
                enterTime = System.currentTimeMillis();
            }

            @Override
            public void onBecameBackground() {
                Logger.d("当前程序切换到后台");
                exitTime = System.currentTimeMillis();
                // The first session is timed from when this listener was added.
                foregroundTime = exitTime - enterTime;
                // Example: enterTime 1000 and exitTime 6000 give time_spent "5000" milliseconds,
                // sent together with the current constants.
                foregroundMap.put("time_spent", String.valueOf(foregroundTime));
                // foregroundMap is sent as is, so time_spent stays in it until the next constants
                // update clears it.
                analytics.sendEvent(HIPPO_SESSION_EVENT, foregroundMap);
            }
        };
        ForegroundCallbacks.get().addListener(foregroundListener);
    }

    private static void sendUpdateEvent() {
        // A fresh map keeps last_session_timestamp out of presetConstants and foregroundMap; both
        // callers check that presetConstants is non-null first.
        Map<String, String> sendConstantsMap = new HashMap<>();
        sendConstantsMap.putAll(presetConstants);
        sendConstantsMap.put("last_session_timestamp", lastSessionTimeStamp);
        analytics.sendEvent(HIPPO_UPDATE_EVENT, sendConstantsMap);
    }

    public static void sendEvent(String eventName) {
        sendEvent(eventName, null);
    }

    /**
     * Caller params are copied first and presetConstants second, so a constant with the same key
     * overwrites the caller's value. With filters ["a","b"], event "a" is sent and "c" is dropped;
     * with no filters, every event is sent.
     */
    public static void sendEvent(String eventName, Map<String, String> params) {
        Map<String, String> sendParamsMap = new HashMap<>();
        if (params != null && params.size() > 0)
            sendParamsMap.putAll(params);
        if (presetConstants != null)
            sendParamsMap.putAll(presetConstants);
        if (presetFilters != null && presetFilters.size() > 0) {
            // The event is sent once for each matching entry; eventName must be non-null here
            // because equals is called on it.
            for (int i = 0; i < presetFilters.size(); i++) {
                if (eventName.equals(presetFilters.get(i)))
                    analytics.sendEvent(eventName, sendParamsMap);
            }
        } else
            analytics.sendEvent(eventName, sendParamsMap);
    }

    /**
     * Reflection is queried twice per preset, once for the null check and once for the value; any
     * preset the receiver has already set is skipped.
     */
    private static void readPresetsByReflection() {
        if (presetConstants == null) {
            if (Reflection.reflectConstants() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(Reflection.reflectConstants().toString());
                    presetConstants = DataTypeConversionUtil.jsonObjectToHashMap(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.i("reflection results: presetConstants: " + presetConstants);
            }
        }
        if (presetVariates == null) {
            if (Reflection.reflectVariates() != null) {
                presetVariates = DataTypeConversionUtil.stringToArrayList(Reflection.reflectVariates());
                Logger.i("reflection results: presetVariates: " + presetVariates);
            }
        }
        if (presetFilters == null) {
            if (Reflection.reflectFilters() != null) {
                presetFilters = DataTypeConversionUtil.stringToArrayList(Reflection.reflectFilters());
                Logger.i("reflection results: presetFilters: " + presetFilters);
            }
        }
        if (presetConstants != null) {
            foregroundMap.clear();
            foregroundMap.putAll(presetConstants);
            sendUpdateEvent();
        }
    }


    public static void openDebugLog() {
        // The flag is global; setting it before init also turns on the backend's debug log.
        Logger.isDebug = true;
        Logger.d("HippoConfigAnalytics openDebugLog: succeeded");
    }

    /**
     * Only the receiver and listener are removed; the presets and the backend remain, so later
     * sendEvent calls still reach the backend.
     */
    public static void destroy(){
        // Before a successful init there is nothing to unregister.
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
            ForegroundCallbacks.get().removeListener(foregroundListener);
        }
    }


}
