/*
 * Supplies the share-button overlay for the video player, named "editorbuttons". The constructor
 * registers the states it hides in, creates a RelativeLayout container and fills it through
 * setupViews, and rebuild reruns setupViews to re-inflate the buttons. On attach, the container
 * gets full-width, wrap-content layout params before the base attach runs. A tap on the share
 * button opens the Galvera sharing modal.
 */
package com.galvera.Galvera.view.videoplayer.trimmer;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.R;
import com.galvera.Galvera.view.videoplayer.BaseOverlay;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView.State;
import com.galvera.Galvera.view.videoplayer.PlayerOverlayListener;

public final class EditorButtonsView extends BaseOverlay implements View.OnClickListener, PlayerOverlayListener {

    private RelativeLayout container;
    private View shareButton;

    public EditorButtonsView(Context context) {
        super(context);

        this.hideInState(State.RECORDING);
        this.hideInState(State.ERROR);
        this.hideInState(State.IDLE);

        this.container = new RelativeLayout(context);
        this.container.setId(View.generateViewId());

        setupViews();

    }

    /**
     * Clearing first keeps a rebuild from stacking a second copy of the inflated layout; the share
     * button reference and its listener are taken from the fresh copy.
     */
    private void setupViews() {
        this.container.removeAllViews();
        this.container.addView(inflate(R.layout.galvera_editor_buttons));
        this.shareButton = this.container.findViewById(R.id.editorShareButton);
        this.shareButton.setOnClickListener(this);

        // Assigns a new generated id on every call, including rebuild, and replaces the one set in
        // the constructor. PlaybackControlView reads this id when it is attached, to place itself
        // below this container.
        this.container.setId(View.generateViewId());
    }

    @Override
    public final void onPlayerAttached(GalveraGenericVideoPlayerView player) {
        // STARTED joins the states it shows in before the base attach logic runs.
        this.showInState(State.STARTED);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        this.container.setLayoutParams(layoutParams);
        super.onPlayerAttached(player);
    }

    @Override
    public final void addListener(PlayerOverlayListener listener) {
        // Adding and removing both lock the inherited listeners collection, so changes made from
        // different threads do not interleave.
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public final void removeListener(PlayerOverlayListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public final View getView() {
        return this.container;
    }

    @Override
    public final String getName() {
        return "editorbuttons";
    }

    @Override
    public final void rebuild() {
        this.setupViews();
    }

    @Override
    public final void onClick(View view) {
        if (view == this.shareButton) {
            Galvera.showGalveraSharingModal();
        }
    }


}
