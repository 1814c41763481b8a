/*
 * Reports named analytics events through EventReporter under the app id given at construction.
 * logEventWithCode builds a JSON params object that holds event_type_value only when it is
 * non-empty and error_code only when it is non-zero. A null context or an empty event name reports
 * nothing. ErrorCodes is a static table from negative integer codes to message keys, which this
 * class does not read itself.
 */
package com.ss.union.login.sdk.helper;

import android.content.Context;
import android.text.TextUtils;

import com.ss.union.sdk.common.event.EventReporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventLogger {
    private String appId;
    private boolean enabled;


    public static class ErrorCodes {
        public static Map<Integer, String> errorMessages = new HashMap();

        static {
            errorMessages.put(-1, "douyin_common_error");
            errorMessages.put(-2, "douyin_user_cancel_error");
            errorMessages.put(-3, "douyin_send_fail");
            errorMessages.put(-4, "douyin_auth_denied");
            errorMessages.put(-5, "douyin_unsupported");
            errorMessages.put(-1001, "douyin_app_un_installed");
            errorMessages.put(-1002, "douyin_app_un_sup");
        }
    }

    public EventLogger(String appId) {
        this.appId = appId;
        this.enabled = true;
    }

    public void logEvent(Context context, String eventName, String eventTypeValue) {
        // Passing 0 means events logged this way never carry an error_code field.
        logEventWithCode(context, eventName, eventTypeValue, 0);
    }

    public void logEventWithCode(Context context, String eventName, String eventTypeValue, int errorCode) {
        if (context == null || TextUtils.isEmpty(eventName)) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            if (!TextUtils.isEmpty(eventTypeValue)) {
                params.put("event_type_value", eventTypeValue);
            }
            if (errorCode != 0) {
                params.put("error_code", errorCode);
            }
        } catch (JSONException e) {
            // On a JSON failure the event is still reported, with whatever params were set before
            // it.
            e.printStackTrace();
        }
        EventReporter.report(context, this.appId, eventName, params);
    }
}
