/*
 * Builds an EventData with eventType, a videoId only when the player is a VideoPlayer holding a
 * video, and data when given, then dispatches at once, so any events still queued go out in the
 * same request.
 */
package com.galvera.Galvera.communication;

import com.galvera.Galvera.common.EventData;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.VideoPlayer;

import org.json.JSONObject;

/**
 * Player events, sent through EventTracker with the id of the video playing, if any.
 */
public final class GalveraEvents {

	public static void sendEvent(GalveraGenericVideoPlayerView player, String name) {
		sendEvent(player, name, null);
	}

	public static void sendEvent(GalveraGenericVideoPlayerView player, String name, JSONObject data) {
		EventData event = new EventData();
		event.put("eventType", name);
		// A null player or any other player type fails the instanceof check and gets no videoId.
		if (player instanceof VideoPlayer && ((VideoPlayer) player).getVideo() != null) {
			event.put("videoId", ((VideoPlayer) player).getVideo().id);
		}
		if (data != null) {
			event.put("data", data);
		}
		EventTracker.dispatchEvents();
	}
}
