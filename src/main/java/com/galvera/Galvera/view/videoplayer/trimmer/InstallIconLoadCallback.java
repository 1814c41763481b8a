/*
 * Receives the loaded game icon for the endscreen's install button. It posts an
 * InstallIconRunnable onto endscreenRoot, so the image is set on the thread running that view's
 * queue rather than the loader's.
 */
package com.galvera.Galvera.view.videoplayer.trimmer;

import android.graphics.Bitmap;

import com.galvera.Galvera.image.ImageLoadCallback;
import com.galvera.Galvera.view.GalveraImageView;

final class InstallIconLoadCallback implements ImageLoadCallback {

  final EndscreenView endscreen;
  final GalveraImageView iconView;

  InstallIconLoadCallback(EndscreenView target, GalveraImageView view) {
    endscreen = target;
    iconView = view;
  }

  @Override
  public final void onBitmapLoaded(String cacheKey, Bitmap bitmap) {
    this.endscreen.endscreenRoot.post(new InstallIconRunnable(this, bitmap));
  }
}
