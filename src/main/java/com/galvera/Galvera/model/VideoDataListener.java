package com.galvera.Galvera.model;

import com.galvera.Galvera.util.JsonModel;

/**
 * Told which fields of a model changed, by their JSON names.
 */
public interface VideoDataListener {
	/**
	 * Video sends one name per call: "user_liked" or "likes_count".
	 */
	void onDataChanged(JsonModel model, String[] fields);
}
