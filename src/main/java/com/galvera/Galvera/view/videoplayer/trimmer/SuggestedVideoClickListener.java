/*
 * Handles a tap on an endscreen suggestion. When the player is a VideoPlayer, it switches playback
 * to that video and reports "cfVideoSelect", with index "endscreen" and the chosen video's id.
 */
package com.galvera.Galvera.view.videoplayer.trimmer;

import android.view.View;

import com.galvera.Galvera.communication.GalveraEvents;
import com.galvera.Galvera.model.Video;
import com.galvera.Galvera.device.DeviceLog;
import com.galvera.Galvera.view.videoplayer.VideoPlayer;

import org.json.JSONObject;

final class SuggestedVideoClickListener implements View.OnClickListener {
  final EndscreenView endscreen;
  final Video video;

  SuggestedVideoClickListener(EndscreenView target,
      Video video) {
    endscreen = target;
    this.video = video;
  }

  @Override
  public final void onClick(View v) {
    if (endscreen.player instanceof VideoPlayer) {
      ((VideoPlayer) endscreen.player).setVideo(video);
    }
    if (endscreen.player instanceof VideoPlayer) {
      JSONObject eventData = new JSONObject();
      // If building eventData fails, only a warning is logged. The event is still sent with
      // whatever fields were put.
      try {
        eventData.put("index", "endscreen");
        eventData.put("selectedVideoId", video.id);
      } catch (Exception e) {
        DeviceLog.warning("Error genrating eventData");
      }
      GalveraEvents.sendEvent(
          endscreen.player,
          "cfVideoSelect", eventData);
    }
  }
}
