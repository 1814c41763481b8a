/*
 * Turns the suggestions response into endscreen views. Each JSON entry becomes a Video, an
 * inflated suggestion view with an asynchronously loaded thumbnail, and a click listener that
 * plays that video. The views go into videoContainer in response order, and suggestionCount tracks
 * how many were added.
 */
package com.galvera.Galvera.view.videoplayer.trimmer;

import android.widget.RelativeLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.http.ListResponseHandler;
import com.galvera.Galvera.image.ImageLoader;
import com.galvera.Galvera.model.Video;
import com.galvera.Galvera.view.GalveraImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SuggestionsResponseCallback implements ListResponseHandler {
  final EndscreenView endscreen;

  SuggestionsResponseCallback(EndscreenView target) {
    endscreen = target;
  }

  @Override
  public final void onProgress(long progress) { }

  @Override
  public final void onError(Exception e) { }

  @Override
  public final void onSuccess(Object data) {
    // The response is expected to be a JSON array, so anything else fails this cast.
    JSONArray jsonarray = (JSONArray) data;
    for (int i = 0; i < jsonarray.length(); i++) {
      // The try covers a single entry, so a malformed entry is skipped and the later entries are
      // still added. suggestionCount counts only the views actually added.
      try {
        JSONObject json = jsonarray.getJSONObject(i);
        Video video = new Video(json);
        RelativeLayout suggestionView = (RelativeLayout) endscreen
            .inflate(R.layout.galvera_video_endscreen_video);
        GalveraImageView thumbView = (GalveraImageView) suggestionView
            .findViewById(R.id.endscreenThumb);

        // Joins baseUrl with the MEDIUM thumbnail path, so base "B" and path "t/1.jpg" give
        // "Bt/1.jpg". If the map is absent or has no MEDIUM entry, the URL is null.
        String thumbUrl = video.thumbnails != null
            && video.thumbnails
                .containsKey(Video.ThumbnailSize.MEDIUM) ? video.baseUrl
            + video.thumbnails
                .get(Video.ThumbnailSize.MEDIUM) : null;
        ImageLoader
            .load(thumbUrl, null, new ThumbnailLoadCallback(
                endscreen, thumbView));
        suggestionView.setOnClickListener(new SuggestedVideoClickListener(
            endscreen, video));
        endscreen.videoContainer.addView(suggestionView);
        endscreen.suggestionCount++;
      } catch (JSONException e) { }
    }
    // Cleared only on success. onError leaves the flag set.
    endscreen.suggestionsPending = false;
  }
}
