package com.galvera.Galvera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of the Galvera layouts (video thumbnails, game icons).
 */
public class GalveraImageView extends ImageView {

	/**
	 * Only the layout constructor exists, so this view is built from XML, not in code.
	 */
	public GalveraImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
