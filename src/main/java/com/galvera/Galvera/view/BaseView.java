package com.galvera.Galvera.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A screen part built from a layout; the activity that shows it adds contentView.
 */
public class BaseView {
	protected final Context context;
	public View contentView = null;

	public BaseView(Context context) {
		this.context = context;
	}

	protected void setContentView(View view) {
		contentView = view;
	}

	public View inflate(int layoutId) {
		// The layout is inflated without a parent, so its root has no layout params until whoever
		// adds contentView gives it some.
		return LayoutInflater.from(context).inflate(layoutId, null);
	}
}
