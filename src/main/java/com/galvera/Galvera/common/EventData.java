package com.galvera.Galvera.common;

import com.galvera.Galvera.communication.EventTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analytics event. It joins EventTracker's queue when made and goes out with the next
 * EventTracker.dispatchEvents().
 */
public final class EventData {
	private final JSONObject json = new JSONObject();

	public EventData() {
		// Queued before any put; the queue holds this object, so puts made before the dispatch
		// still go out.
		EventTracker.addEvent(this);
	}

	public void put(String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			// A value JSON cannot take is left out, and the event goes out without it.
			e.printStackTrace();
		}
	}

	public JSONObject toJson() {
		return json;
	}
}
