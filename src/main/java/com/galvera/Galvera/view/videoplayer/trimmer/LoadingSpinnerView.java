/*
 * Provides the centered progress spinner overlay for the video player. The constructor registers
 * the states it belongs to and builds a wrap-content ProgressBar, and getView and getName hand
 * that view and the key "loadingspinner" to the player.
 */
package com.galvera.Galvera.view.videoplayer.trimmer;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.BaseOverlay;

public final class LoadingSpinnerView
extends BaseOverlay {
    private ProgressBar spinner;

    public LoadingSpinnerView(Context context) {
        super(context);
        // Empties the inherited state set before registering INIT and BUFFERING, so the spinner is
        // tied to those two states only.
        this.states.clear();
        this.showInState(GalveraGenericVideoPlayerView.State.INIT);
        this.showInState(GalveraGenericVideoPlayerView.State.BUFFERING);
        this.spinner = new ProgressBar(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.spinner.setLayoutParams(layoutParams);
    }

    @Override
    public final View getView() {
        return this.spinner;
    }

    @Override
    public final String getName() {
        return "loadingspinner";
    }
}
