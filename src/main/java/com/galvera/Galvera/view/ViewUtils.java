package com.galvera.Galvera.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

public final class ViewUtils {

	public static void setBackground(View view, Drawable background) {
		view.setBackground(background);
	}

	/**
	 * Lets go of a screen's view tree when the screen ends; null is ignored.
	 */
	public static void release(View view) {
		if (view == null) {
			return;
		}
		// Only the direct children are removed; the view stays in its own parent.
		if (view instanceof ViewGroup) {
			((ViewGroup) view).removeAllViews();
		}
		view.setBackground(null);
	}
}
