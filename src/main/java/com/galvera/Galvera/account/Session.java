/*
 * Holds a signed-in user's profile, access token and granted scopes, and converts them to and from
 * the JSON object that the account code saves in preferences.
 */
package com.galvera.Galvera.account;

import com.galvera.Galvera.util.UserProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Session {
	public UserProfile user;
	public String accessToken;
	private ArrayList<String> scopes;
	public JSONArray scopesJson;

	protected Session(UserProfile u, String token, ArrayList<String> s) {
		user = u;
		accessToken = token;
		scopes = s;
	}

	/**
	 * Reads the user, access_token and scopes keys, the same layout toJson writes; any missing key
	 * throws JSONException.
	 */
	public Session(JSONObject json) throws JSONException {
		user = new UserProfile(json.getJSONObject("user"));
		accessToken = json.getString("access_token");
		scopes = new ArrayList<String>();
		JSONArray arr = json.getJSONArray("scopes");

		for (int i = 0; i < arr.length(); i++) {
			scopes.add(arr.getString(i));
		}
	}

	public final JSONObject toJson() {
		JSONObject obj = new JSONObject();

		try {
			obj.put("access_token", accessToken);
			obj.put("user", user.toJson());

			JSONArray arr = new JSONArray();

			for (String s : scopes) {
				arr.put(s);
			}

			obj.put("scopes", arr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

}
