package com.galvera.Galvera.image;

import android.graphics.Bitmap;

/**
 * Gets a loaded image, off the main thread.
 */
public interface ImageLoadCallback {
	/**
	 * cacheKey is the key given to load, or the URL when none was given.
	 */
	void onBitmapLoaded(String cacheKey, Bitmap bitmap);
}
