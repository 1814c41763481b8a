/*
 * Copies a video's JSON into public fields, leaving 0, false or null for what is missing, and
 * keeps a listener list: setUserLiked and setLikeCount change one field and pass its JSON key to
 * every listener.
 */
package com.galvera.Galvera.model;

import com.galvera.Galvera.util.JsonModel;
import com.galvera.Galvera.util.UserProfile;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A video of the Galvera service (GET /videos/{id}): its uploader, game, counts, thumbnails (paths
 * under baseUrl) and a stream URL per quality. Listeners hear of likes changed here.
 */
public final class Video extends JsonModel {

	public enum Quality {
		SD,
		HD
	}

	public enum ThumbnailSize {
		SMALL,
		MEDIUM,
		LARGE
	}

	public int id = 0;
	public int userId = 0;
	public UserProfile user = null;
	public String description = null;
	public int likeCount = 0;
	public int commentCount = 0;
	public boolean userLiked = false;
	public Game game = null;
	public String baseUrl = null;
	public final Map<ThumbnailSize, String> thumbnails = new EnumMap<ThumbnailSize, String>(ThumbnailSize.class);
	public final Map<Quality, String> streams = new EnumMap<Quality, String>(Quality.class);
	private final ArrayList<VideoDataListener> listeners = new ArrayList<VideoDataListener>();

	public Video(JSONObject json) {
		super(json);
		// Parses the JSON kept by the superclass constructor, now that the maps above exist.
		parseJson(jsonObject);
	}

	@Override
	protected void parseJson(JSONObject json) {
		super.parseJson(json);
		if (json == null) {
			return;
		}
		id = getInt("id", 0);
		userId = getInt("user_id", 0);
		// A UserProfile is made even when "user" is missing; it then gets null.
		user = new UserProfile(json.optJSONObject("user"));
		description = getString("description");
		likeCount = getInt("likes_count", 0);
		commentCount = getInt("comments_count", 0);
		userLiked = getBoolean("user_liked");
		game = json.optJSONObject("game") == null ? null : new Game(json.optJSONObject("game"));
		baseUrl = getString("base_url");
		JSONObject sizes = json.optJSONObject("thumbnails");
		for (ThumbnailSize size : ThumbnailSize.values()) {
			// Keys are the lowercased constant names, so SMALL is read from "small"; a size
			// missing from the JSON gets no entry.
			if (sizes != null && sizes.has(size.name().toLowerCase())) {
				thumbnails.put(size, sizes.optString(size.name().toLowerCase()));
			}
		}
		JSONObject urls = json.optJSONObject("streams");
		for (Quality quality : Quality.values()) {
			if (urls != null && urls.has(quality.name().toLowerCase())) {
				streams.put(quality, urls.optString(quality.name().toLowerCase()));
			}
		}
	}

	public void addListener(VideoDataListener listener) {
		// Adding an equal listener twice keeps one entry, so it is told once per change.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(VideoDataListener listener) {
		listeners.remove(listener);
	}

	public void setUserLiked(boolean liked) {
		// Only the field changes; toJson still returns the JSON as received.
		userLiked = liked;
		notifyListeners("user_liked");
	}

	public void setLikeCount(int count) {
		likeCount = count;
		notifyListeners("likes_count");
	}

	private void notifyListeners(String field) {
		// Iterates over a copy so a listener may add or remove listeners during the call without
		// breaking the loop.
		for (VideoDataListener listener : new ArrayList<VideoDataListener>(listeners)) {
			listener.onDataChanged(this, new String[] { field });
		}
	}
}
