/*
 * After login, marks the bar's video as liked and adds one to its count. It then sends a PUT to
 * "/me/likes/<id>", for example "/me/likes/42". The video it changes is whichever one bar.video
 * holds when login completes.
 */
package com.galvera.Galvera.view.videoplayer.trimmer;

import org.apache.http.HttpEntity;

import com.galvera.Galvera.account.LoginListener;
import com.galvera.Galvera.account.Session;
import com.galvera.Galvera.communication.http.ApiClient;
import com.galvera.Galvera.communication.http.EmptyResponseHandler;

final class LikeLoginCallback implements LoginListener {

  final BottomBarView bar;

  LikeLoginCallback(BottomBarView target) {
    bar = target;
  }

  @Override
  public final boolean onError(Exception cause) {
    // A failed login returns true without touching the video, so its like state and count are
    // unchanged.
    return true;
  }

  @Override
  public final boolean onLogin(Session session) {
    // The UI updates before the request completes. onError reverses both the flag and the count.
    bar.video.setUserLiked(true);
    // With a count of 10 this gives 11. If the request fails, the handler below brings it back to
    // 10.
    bar.video.setLikeCount(bar.video.likeCount + 1);
    ApiClient.request(ApiClient.HttpMethod.PUT,
        "/me/likes/" + bar.video.id, (HttpEntity) null,
        new EmptyResponseHandler() {

          @Override
          public final void onProgress(long progress) {

          }

          @Override
          public final void onError(Exception e) {
            bar.video.setUserLiked(false);
            bar.video.setLikeCount(bar.video.likeCount - 1);
          }

          @Override
          public final void onSuccess(Object data) {

          }
        });
    return true;
  }
}
