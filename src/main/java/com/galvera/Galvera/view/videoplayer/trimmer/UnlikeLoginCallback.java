/*
 * After login, marks the bar's video as not liked and takes one off its count before sending a
 * DELETE to "/me/likes/<id>". If the request fails, both changes are undone: a count of 11 drops
 * to 10, then returns to 11.
 */
package com.galvera.Galvera.view.videoplayer.trimmer;

import org.apache.http.HttpEntity;

import com.galvera.Galvera.account.LoginListener;
import com.galvera.Galvera.account.Session;
import com.galvera.Galvera.communication.http.ApiClient;
import com.galvera.Galvera.communication.http.EmptyResponseHandler;

final class UnlikeLoginCallback implements LoginListener {

  final BottomBarView bar;

  UnlikeLoginCallback(BottomBarView target) {
    bar = target;
  }

  @Override
  public final boolean onError(Exception cause) {
    // A failed login returns true and leaves the video unchanged.
    return true;
  }

  @Override
  public final boolean onLogin(Session session) {
    bar.video.setUserLiked(false);
    bar.video.setLikeCount(bar.video.likeCount - 1);
    ApiClient.request(ApiClient.HttpMethod.DELETE,
        "/me/likes/" + bar.video.id, (HttpEntity) null,
        new EmptyResponseHandler() {

          @Override
          public final void onProgress(long progress) { }

          @Override
          public final void onError(Exception e) {
            // Reverses the changes made before the request: userLiked becomes true again and the
            // count regains one.
            bar.video.setUserLiked(true);
            bar.video.setLikeCount(bar.video.likeCount + 1);
          }

          @Override
          public final void onSuccess(Object data) { }
        });
    return true;
  }
}
