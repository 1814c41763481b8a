/*
 * Each report call builds one form request and enqueues it as a PriorityTask, so the send happens
 * off the caller's thread. A failed send is only logged: it is not retried and the caller gets no
 * result.
 */
package com.ss.union.sdk.common.event;

import android.content.Context;

import com.ss.union.gamecommon.PriorityTask;
import com.ss.union.gamecommon.netlib.RequestParam;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Sends SDK events to the event endpoint on the API queue, as a form POST of app_id, event and
 * params (JSON text).
 */
public class EventReporter {
    public static volatile String eventUrl;

    public static void report(Context context, final String appId, final String eventName, final JSONObject params) {
        // Read once at call time, so a later change of eventUrl does not redirect a report that is
        // already queued.
        final String url = eventUrl;
        new PriorityTask() {
            @Override
            public void run() {
                List<RequestParam> form = new ArrayList<RequestParam>();
                form.add(new RequestParam("app_id", appId));
                form.add(new RequestParam("event", eventName));
                // A null params object is sent as an empty JSON object.
                form.add(new RequestParam("params", params == null ? "{}" : params.toString()));
                try {
                    NetworkUtils.executePost(url, form);
                } catch (Exception e) {
                    Logger.w("EventReporter", eventName + " not sent: " + e);
                }
            }
        }.enqueue();
    }
}
