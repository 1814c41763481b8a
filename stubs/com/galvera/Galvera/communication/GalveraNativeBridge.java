package com.galvera.Galvera.communication;

import java.util.HashMap;

/**
 * Stand-in for the bridge to Galvera's native capture engine, which is not here: it keeps the
 * key/value store that the engine shares with the Java side.
 */
public final class GalveraNativeBridge {
	private static final HashMap<String, Object> values = new HashMap<String, Object>();

	/**
	 * The stored value when it is a String, else the default.
	 */
	public static synchronized String getString(String key, String defaultValue) {
		Object value = values.get(key);
		return value instanceof String ? (String) value : defaultValue;
	}

	public static synchronized void storeKeyChangedEvent(String key, Object value) {
		values.put(key, value);
	}
}
