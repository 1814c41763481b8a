/*
 * After login, opens the share page "/videos/<id>/share" for the video bound to the bar at that
 * moment. It uses the same launch mode and flags as the other opens, and its result listener
 * ignores the result.
 */
package com.galvera.Galvera.view.videoplayer.trimmer;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.account.LoginListener;
import com.galvera.Galvera.account.Session;
import com.galvera.Galvera.communication.ActivityResultListener;
import com.galvera.Galvera.view.ViewLauncher;

final class ShareLoginCallback implements LoginListener {

  final BottomBarView bar;

  ShareLoginCallback(BottomBarView target) {
    bar = target;
  }

  @Override
  public final boolean onError(Exception cause) {
    // A failed login returns true and opens nothing.
    return true;
  }

  @Override
  public final boolean onLogin(Session session) {
    ViewLauncher.open("/videos/" + bar.video.id + "/share",
        ViewLauncher.LaunchMode.OLD_OR_NEW_ACTIVITY, true, true,
        new ActivityResultListener() {

          @Override
          public final void onActivityResult(int resultCode,
              Intent data, Bundle extras) {
          }

        });
    return true;
  }
}
