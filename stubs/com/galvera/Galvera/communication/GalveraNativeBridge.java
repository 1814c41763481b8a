package com.galvera.Galvera.communication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Stand-in for the bridge to Galvera's native capture engine, which is not here: it keeps the
 * key/value store that the engine shares with the Java side, and a capture writes the sample video
 * kept beside this file (sample.mp4, on the classpath through pom.xml) to the path it was given.
 */
public final class GalveraNativeBridge {
	private static final HashMap<String, Object> values = new HashMap<String, Object>();
	private static String capturePath;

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

	/**
	 * Starts capturing the game's frames into a video file at this path.
	 */
	public static synchronized void startCapture(String path) {
		capturePath = path;
	}

	/**
	 * Ends the capture; its file is then whole.
	 */
	public static synchronized void stopCapture() {
		try (InputStream in = GalveraNativeBridge.class.getResourceAsStream("sample.mp4");
				OutputStream out = new FileOutputStream(capturePath)) {
			byte[] buffer = new byte[8192];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			throw new IllegalStateException("capture into " + capturePath + " failed", e);
		}
		capturePath = null;
	}
}
