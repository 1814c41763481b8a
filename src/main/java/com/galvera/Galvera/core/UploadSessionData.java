package com.galvera.Galvera.core;

import org.json.JSONObject;

/**
 * The video service's answer to a new upload session, kept as it came.
 */
public final class UploadSessionData {
	private final JSONObject json;

	/**
	 * The object itself is stored, so later changes to it show through toJson.
	 */
	public UploadSessionData(JSONObject json) {
		this.json = json;
	}

	public JSONObject toJson() {
		return json;
	}
}
