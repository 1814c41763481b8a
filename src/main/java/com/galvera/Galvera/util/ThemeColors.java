/*
 * Provides named hex color strings for the theme, built on a fixed default palette that custom
 * colors can override. A new default map is made on every call, and custom colors are stored
 * already merged over it.
 */
package com.galvera.Galvera.util;

import java.util.HashMap;

import org.json.JSONObject;

public final class ThemeColors {

	private static HashMap<String, String> customColors = null;

	/**
	 * Example: after setCustomColors with only "brand-core" set to "#000000", this returns
	 * "#000000" for "brand-core" and the default "#00cccc" for "brand-primary". An unknown name
	 * gives null.
	 */
	public static String getColor(String name) {
		HashMap<String, String> map = getDefaultColors();
		if (customColors != null) {
			map.putAll(customColors);
		}

		if (!map.containsKey(name)) {
			return null; // No color with name present
		}

		return map.get(name);
	}

	/**
	 * With custom colors set, this returns the stored map itself, so changes made to it alter what
	 * later getColor calls see.
	 */
	public static HashMap<String, String> getColors() {
		if (customColors != null) {
			return customColors;
		} else {
			return getDefaultColors();
		}
	}

	/**
	 * Stores a merged copy, so keys missing from the given map keep their default values.
	 */
	public static void setCustomColors(HashMap<String, String> map) {
		HashMap<String, String> colors = getDefaultColors();
		colors.putAll(map);
		customColors = colors;
	}

	private static HashMap<String,String> getDefaultColors() {
		HashMap<String,String> map = new HashMap<String, String>();

		map.put("brand-core", "#283646");
		map.put("brand-primary", "#00cccc");

		map.put("topbar-color", "#ffffff");
		map.put("topbar-button-color", "#ffffff");
		map.put("topbar-button-color-highlighted", "#ffffff");
		map.put("topbar-button-bgcolor", "#00cccc");
		map.put("topbar-button-bgcolor-highlighted", "#11dddd");
		map.put("topbar-icon-tint-color", "#ffffff");
		map.put("topbar-icon-tint-color-highlighted", "#ffffff");

		map.put("sidemenu-bgcolor", "#1f2934");
		map.put("sidemenu-item-color", "#8298b1");
		map.put("sidemenu-item-bgcolor", "#1f2934");
		map.put("sidemenu-item-bgcolor-highlighted", "#000000");
		map.put("sidemenu-item-description-color", "#4a6079");
		map.put("sidemenu-icon-tint-color", "#ffffff");
		map.put("sidemenu-section-color", "#4a6079");
		map.put("sidemenu-section-bgcolor", "#1f2934");
		map.put("sidemenu-primary-badge-color", "#ffffff");
		map.put("sidemenu-primary-badge-bgcolor", "#ff0066");
		map.put("sidemenu-secondary-badge-color", "#ffffff");
		map.put("sidemenu-secondary-badge-bgcolor", "#6c7c8e");


		map.put("splashscreen-bgcolor", "#283646");

		return map;
	}

	/**
	 * Only the two brand colors are sent, each renamed with a leading "@". A map without
	 * "brand-core" gives null.
	 */
	public static JSONObject toWebViewTheme(HashMap<String, String> hashMap) {
		if (hashMap == null || !hashMap.containsKey("brand-core")) {
			return null;
		}

		JSONObject json = new JSONObject();

		try {
			json.put("@brand-core", hashMap.get("brand-core"));
			json.put("@brand-primary", hashMap.get("brand-primary"));
		} catch (Exception e) {
			return null;
		}
		return json;
	}
}
