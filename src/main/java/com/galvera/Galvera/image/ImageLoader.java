package com.galvera.Galvera.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.galvera.Galvera.device.DeviceLog;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs off the main thread and keeps the last ones in memory, under the cache
 * key given (the URL when none is).
 */
public final class ImageLoader {
	/**
	 * At most two images are fetched at once; further loads wait in the queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);
	/**
	 * With no sizeOf override, the LruCache counts entries, not bytes, so up to 32 bitmaps are
	 * kept.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);

	/**
	 * The callback gets the bitmap; nothing happens for a null URL or an image that fails to load.
	 */
	public static void load(final String url, String cacheKey, final ImageLoadCallback callback) {
		if (url == null) {
			return;
		}
		final String key = cacheKey != null ? cacheKey : url;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The cache is checked on the worker thread, so two loads of one key started
				// together may both fetch.
				Bitmap bitmap = cache.get(key);
				if (bitmap == null) {
					try (InputStream in = new URL(url).openStream()) {
						bitmap = BitmapFactory.decodeStream(in);
					} catch (Exception e) {
						DeviceLog.warning("Image not loaded: " + url + " " + e);
					}
					if (bitmap == null) {
						// A failed or undecodable image is neither cached nor reported.
						return;
					}
					cache.put(key, bitmap);
				}
				// The callback runs on the worker thread, not the main thread.
				callback.onBitmapLoaded(key, bitmap);
			}
		});
	}
}
