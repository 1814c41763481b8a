/*
 * Collects EventData objects in one shared static queue and sends them together in a single POST.
 * dispatchEvents moves the whole queue into a batch under the queue's lock, wraps each event's
 * JSON in {"events":[...]} and posts it to the events path. On error the batch goes back to the
 * front of the queue, so a later dispatch sends it again, ahead of newer events.
 */
package com.galvera.Galvera.communication;

import com.galvera.Galvera.common.EventData;
import com.galvera.Galvera.communication.http.ApiClient;
import com.galvera.Galvera.communication.http.ApiClient.HttpMethod;
import com.galvera.Galvera.communication.http.ObjectResponseHandler;
import com.galvera.Galvera.config.Config;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queues analytics events and posts them to the analytics URL of Config. Events whose post fails
 * stay queued for the next dispatch.
 */
public final class EventTracker {
	private static final ArrayList<EventData> queue = new ArrayList<EventData>();

	public static void addEvent(EventData event) {
		synchronized (queue) {
			queue.add(event);
		}
	}

	public static void dispatchEvents() {
		final ArrayList<EventData> batch;
		synchronized (queue) {
			if (queue.isEmpty()) {
				return;
			}
			// Copying and clearing under the lock means events added while the request runs go to
			// the next dispatch, not this one.
			batch = new ArrayList<EventData>(queue);
			queue.clear();
		}
		JSONArray events = new JSONArray();
		for (EventData event : batch) {
			events.put(event.toJson());
		}
		JSONObject body = new JSONObject();
		try {
			body.put("events", events);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Appends the events path to the analytics base URL from Config.
		String url = ApiClient.appendPath(Config.getConfigValue("kGalveraAnalyticsBaseWebUrlKey"), "events");
		ApiClient.request(HttpMethod.POST, url, body, new ObjectResponseHandler() {
			@Override
			public void onProgress(long progress) {
			}

			@Override
			public void onSuccess(Object response) {
			}

			@Override
			public void onError(Exception e) {
				synchronized (queue) {
					// Inserting at index 0 keeps the order: batch [a, b] failing while c was
					// queued gives [a, b, c].
					queue.addAll(0, batch);
				}
			}
		});
	}
}
