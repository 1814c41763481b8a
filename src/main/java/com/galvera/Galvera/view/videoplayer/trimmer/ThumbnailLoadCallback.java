/*
 * Sets a suggestion's thumbnail once its bitmap loads. The work is posted onto endscreenRoot, so
 * the view is changed on the thread running that view's queue.
 */
package com.galvera.Galvera.view.videoplayer.trimmer;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.galvera.Galvera.image.ImageLoadCallback;
import com.galvera.Galvera.view.GalveraImageView;

final class ThumbnailLoadCallback implements ImageLoadCallback {
  final EndscreenView endscreen;
  final GalveraImageView thumbView;

  ThumbnailLoadCallback(EndscreenView target,
      GalveraImageView thumbView) {
    endscreen = target;
    this.thumbView = thumbView;
  }

  @Override
  public final void onBitmapLoaded(String cacheKey, final Bitmap bitmap) {
    endscreen.endscreenRoot.post(new Runnable() {
      @Override
      public final void run() {
        BitmapDrawable drawable = new BitmapDrawable(
            endscreen.getResources(), bitmap);
        thumbView.setImageDrawable(drawable);
      }
    });

  }
}
