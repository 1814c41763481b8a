package com.galvera.Galvera.view;

import android.content.Context;
import android.view.View;

/**
 * A view laid over a Galvera screen; subclasses bind their children in initViews.
 */
public class OverlayView extends BaseView {
	protected View rootView = null;

	public OverlayView(Context context) {
		super(context);
	}

	/**
	 * rootView and contentView are the same view. Subclasses call this before they use rootView.
	 */
	public void initViews(View rootView) {
		this.rootView = rootView;
		setContentView(rootView);
	}

	public String getString(int resId) {
		return context.getString(resId);
	}
}
