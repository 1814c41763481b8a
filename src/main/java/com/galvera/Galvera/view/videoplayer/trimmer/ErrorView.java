/*
 * Shows a layout centred in the player, only while the player is in the ERROR state. The
 * constructor clears the inherited states, registers ERROR, inflates the layout and centres it.
 * Only then does it call init, once getView already returns the inflated view.
 */
package com.galvera.Galvera.view.videoplayer.trimmer;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.BaseOverlay;

public final class ErrorView extends BaseOverlay {

  public ErrorView(Context context) {
    super(context);
    // The inherited states are cleared so the error layout shows only in ERROR.
    states.clear();
    showInState(GalveraGenericVideoPlayerView.State.ERROR);
    errorView = inflate(R.layout.galvera_video_error);

    RelativeLayout.LayoutParams errorLayoutParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    errorLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

    errorView.setLayoutParams(errorLayoutParams);
    // errorView is assigned and laid out by this point, so getView returns the layout while init
    // runs.
    init();

  }

  private View errorView;

  @Override
  public final View getView() {
    return errorView;
  }

  @Override
  public final String getName() {
    // The key under which this overlay is identified, like "bottombar" and "endscreen".
    return "errorindicator";
  }

}
