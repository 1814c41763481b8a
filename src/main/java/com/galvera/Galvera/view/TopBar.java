package com.galvera.Galvera.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.upload.UploadItem;
import com.galvera.Galvera.communication.upload.UploadListener;
import com.galvera.Galvera.communication.upload.UploadSession;
import com.galvera.Galvera.util.TopBarConfig;

/**
 * The top bar of a Galvera screen: a back button, a title and an action button. Options may be
 * applied from any thread; the views change on the UI thread. The click listeners are read when
 * a button is clicked.
 */
public final class TopBar implements UploadListener {
	/**
	 * The handler is tied to the main looper, so refresh may be called from any thread.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private Button backButton = null;
	private TextView title = null;
	private Button actionButton = null;
	private TopBarConfig options = null;

	public View.OnClickListener leftButtonListener = null;
	public View.OnClickListener rightButtonListener = null;

	public TopBar(Context context) {
	}

	/**
	 * Binds the children of the bar view (galveraAuthTopBar).
	 */
	public void bind(View bar) {
		backButton = (Button) bar.findViewById(R.id.galveraTopBarBackButton);
		title = (TextView) bar.findViewById(R.id.galveraTopBarTitle);
		actionButton = (Button) bar.findViewById(R.id.galveraTopBarActionButton);
		// The buttons read the public listener fields at click time, so listeners can be set or
		// swapped after bind. A null listener ignores the click.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (leftButtonListener != null) {
					leftButtonListener.onClick(v);
				}
			}
		});
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rightButtonListener != null) {
					rightButtonListener.onClick(v);
				}
			}
		});
	}

	public void applyOptions(TopBarConfig options) {
		this.options = options;
		refresh();
	}

	/**
	 * Shows the options last applied.
	 */
	public void refresh() {
		// The options are copied into a local, so the posted runnable shows one options object
		// even if applyOptions runs again first.
		final TopBarConfig shown = options;
		// Options applied before bind are kept but not shown until refresh is called after bind.
		if (shown == null || title == null) {
			return;
		}
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// Code that changes the options under the same lock is never seen half-changed.
				synchronized (shown) {
					// A LOGO bar has no logo art here and shows the text as a LABEL bar does.
					title.setText(shown.hasCenterContent() ? shown.centerText : null);
					backButton.setVisibility(shown.showBackButton ? View.VISIBLE : View.GONE);
					actionButton.setVisibility(shown.showActionButton ? View.VISIBLE : View.GONE);
					actionButton.setEnabled(shown.actionButtonEnabled);
					actionButton.setText(shown.actionButtonText);
				}
			}
		});
	}

	/**
	 * The upload events leave the bar unchanged.
	 */
	@Override
	public void onItemUploadProgress(UploadItem item) {
	}

	@Override
	public void onItemUploadFailed(UploadItem item, Exception ex) {
	}

	@Override
	public void onItemUploadCompleted(UploadItem item) {
	}

	@Override
	public void onUploadSessionReceived(UploadSession session) {
	}

	@Override
	public void onUploadProgress(UploadSession session) {
	}

	@Override
	public void onUploadFailed(UploadSession session, Exception ex) {
	}

	@Override
	public void onUploadCompleted(UploadSession session) {
	}

	@Override
	public void onUploadStarted(UploadSession session) {
	}
}
