/*
 * Reads a game's package name and icon URL from its JSON, leaving both null when they are missing.
 */
package com.galvera.Galvera.model;

import com.galvera.Galvera.util.JsonModel;

import org.json.JSONObject;

/**
 * The game a video was recorded in: its app package and icon.
 */
public final class Game extends JsonModel {

	public static final class Icon {
		public String iconUrl = null;
	}

	public String packageName = null;
	public final Icon icon = new Icon();

	public Game(JSONObject json) {
		super(json);
		parseJson(jsonObject);
	}

	@Override
	protected void parseJson(JSONObject json) {
		super.parseJson(json);
		if (json == null) {
			return;
		}
		packageName = getString("package_name");
		JSONObject iconJson = json.optJSONObject("icon");
		// isNull is true for an absent or JSON-null url, so either case gives null rather than a
		// string.
		icon.iconUrl = iconJson == null || iconJson.isNull("url") ? null : iconJson.optString("url");
	}
}
