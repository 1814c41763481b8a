/*
 * Loads the image at a URL through ImageLoader and shows the returned bitmap as the button's
 * image.
 */
package com.galvera.Galvera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.galvera.Galvera.image.ImageLoadCallback;
import com.galvera.Galvera.image.ImageLoader;

/**
 * An image button that shows an image loaded from a URL.
 */
public class GalveraImageButton extends ImageButton {

	public GalveraImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNormalStateUrl(String url) {
		ImageLoader.load(url, null, new ImageLoadCallback() {
			@Override
			public void onBitmapLoaded(String cacheKey, final Bitmap bitmap) {
				// post runs setImageBitmap on the view's thread, whatever thread the load callback
				// arrives on; the cache key is not used.
				post(new Runnable() {
					@Override
					public void run() {
						setImageBitmap(bitmap);
					}
				});
			}
		});
	}
}
