/*
 * Applies a loaded bitmap to the install button's icon. It wraps the bitmap in a BitmapDrawable
 * built with the endscreen's resources, so the display density is taken into account.
 */
package com.galvera.Galvera.view.videoplayer.trimmer;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class InstallIconRunnable implements Runnable {
  final InstallIconLoadCallback installIconLoadCallback;
  final Bitmap bitmap;

  InstallIconRunnable(InstallIconLoadCallback target,
      Bitmap bitmap) {
    installIconLoadCallback = target;
    this.bitmap = bitmap;
  }

  @Override
  public final void run() {
    BitmapDrawable drawable = new BitmapDrawable(
        installIconLoadCallback.endscreen.getResources(),
        bitmap);
    installIconLoadCallback.iconView.setImageDrawable(drawable);
  }
}
