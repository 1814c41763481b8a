/*
 * Provides a centred, wrap-content processing overlay named "processing" that is registered to
 * show in the IDLE state. The constructor inflates the layout as a RelativeLayout and gives it a
 * generated id. onPlayerAttached centres it in the parent before handing off to the base attach.
 */
package com.galvera.Galvera.view.videoplayer.trimmer;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.view.videoplayer.BaseOverlay;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView.State;

public final class ProcessingView extends BaseOverlay {

    private RelativeLayout container;

    public ProcessingView(Context context) {
        super(context);

        // Empties the inherited state set, so unlike most sibling overlays this one shows only in
        // the state it adds.
        this.states.clear();

        this.showInState(State.IDLE);

        // The cast requires inflate to return a RelativeLayout for this layout; otherwise
        // construction fails with a ClassCastException.
        this.container = (RelativeLayout) inflate(R.layout.galvera_editor_processing);
        this.container.setId(View.generateViewId());


    }

    @Override
    public final void onPlayerAttached(GalveraGenericVideoPlayerView player) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Set before super.onPlayerAttached, so the centring rule is in place when the base attach
        // runs.
        this.container.setLayoutParams(params);

        super.onPlayerAttached(player);
    }

    @Override
    public final View getView() {
        return container;
    }

    @Override
    public final String getName() {
        return "processing";
    }
}
