package com.galvera.Galvera.view.auth;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.galvera.Galvera.R;
import com.galvera.Galvera.view.BaseView;
import com.galvera.Galvera.view.GalveraWebView;
import com.galvera.Galvera.view.TopBar;

/**
 * Auth screen layout: top bar, web view and progress bar, all looked up from
 * galvera_auth_layout.
 */
public final class AuthView extends BaseView {

    protected TopBar topBar = null;
    protected GalveraWebView webView = null;
    protected ProgressBar progressBar = null;

    public AuthView(Context context) {
        super(context);
        this.setContentView(this.inflate(R.layout.galvera_auth_layout));
        this.topBar = new TopBar(context);
        // The layout must contain the galveraAuthTopBar, galveraAuthWebView and
        // galveraAuthProgressBar ids, or these fields end up null.
        this.topBar.bind(this.contentView.findViewById(R.id.galveraAuthTopBar));
        this.webView = (GalveraWebView) this.contentView.findViewById(R.id.galveraAuthWebView);
        this.progressBar = (ProgressBar) this.contentView.findViewById(R.id.galveraAuthProgressBar);
    }

    /**
     * Posting to contentView lets this be called from any thread; the change runs later on the UI
     * thread.
     */
    public final void showProgress() {
        this.contentView.post(new Runnable() {
            public final void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    public final void hideProgress() {
        this.contentView.post(new Runnable() {
            public final void run() {
                // GONE, not INVISIBLE, so the bar takes no layout space while hidden.
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
