/*
 * Fills the player between the timeline and bottom bar overlays once playback reaches COMPLETED.
 * It offers replay, an install-or-launch button for the video's game, and a row of suggested
 * videos. bindVideo clears the previous suggestions and requests new ones.
 * SuggestionsResponseCallback then inflates one view per result into videoContainer, and it and
 * the image callbacks reach back into this overlay through its package-private fields. Each image
 * load posts its result onto endscreenRoot, so the image is applied on the thread running that
 * view's queue.
 */
package com.galvera.Galvera.view.videoplayer.trimmer;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.GalveraEvents;
import com.galvera.Galvera.communication.http.ApiClient;
import com.galvera.Galvera.image.ImageLoader;
import com.galvera.Galvera.model.Game;
import com.galvera.Galvera.model.Video;
import com.galvera.Galvera.device.DeviceInfo;
import com.galvera.Galvera.view.ActivityLauncher;
import com.galvera.Galvera.view.AppStoreOpener;
import com.galvera.Galvera.view.GalveraImageView;
import com.galvera.Galvera.view.videoplayer.BaseOverlay;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.VideoPlayer;

import org.apache.http.HttpEntity;

public final class EndscreenView extends BaseOverlay implements
    VideoPlayer.VideoListener {

  /**
   * Package-private so SuggestionsResponseCallback can add suggestion views here.
   */
  LinearLayout videoContainer;
  private View installButton;
  /**
   * Package-private so the thumbnail and icon callbacks can post work onto it.
   */
  View endscreenRoot;
  private View replayButton;
  /**
   * Incremented by SuggestionsResponseCallback once for each suggestion view it adds. It is reset
   * on every bind.
   */
  int suggestionCount = 0;
  /**
   * Set when a suggestions request starts. SuggestionsResponseCallback clears it after handling a
   * successful response.
   */
  boolean suggestionsPending = false;
  private Video video;

  public EndscreenView(Context context) {
    super(context);
    // The inherited states are cleared so the endscreen shows only in COMPLETED.
    states.clear();
    showInState(GalveraGenericVideoPlayerView.State.COMPLETED);
    endscreenRoot = this
        .inflate(R.layout.galvera_video_endscreen);
    videoContainer = (LinearLayout) endscreenRoot
        .findViewById(R.id.endscreenVideoContainer);
    installButton = endscreenRoot
        .findViewById(R.id.endscreenInstallButton);
    replayButton = endscreenRoot
        .findViewById(R.id.galveraControlReplayButton);
    // The endscreen layout also holds play and pause controls. They are hidden so that replay is
    // the only control offered.
    View playButton = endscreenRoot
        .findViewById(R.id.galveraControlPlayButton);
    View pauseButton = endscreenRoot
        .findViewById(R.id.galveraControlPauseButton);
    playButton.setVisibility(View.GONE);
    pauseButton.setVisibility(View.GONE);

    replayButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Reports the event, then passes the current video back to the player's setVideo.
        GalveraEvents.sendEvent(
            (VideoPlayer) player, "replayButtonPressed",
            null);
        ((VideoPlayer) player).setVideo(video);
      }
    });

    installButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public final void onClick(View v) {
        // Nothing happens before a video is bound. The button is only made visible when the game
        // has a non-empty packageName, and that check is done in bindVideo.
        if (video != null) {
          Game game = video.game;
          if (DeviceInfo
              .isPackageInstalled(game.packageName)) {
            // If the game is installed, it is launched and "playgameButton" is reported.
            ActivityLauncher.launchApp(game.packageName);
            GalveraEvents.sendEvent(
                (VideoPlayer) player,
                "playgameButton", null);
          } else {
            // If it is not installed, playback pauses and an AppStoreOpener is posted onto the
            // root view's queue, then "appstoreButton" is reported.
            player.pause();
            endscreenRoot.post(new AppStoreOpener(game));
            GalveraEvents.sendEvent(
                (VideoPlayer) player,
                "appstoreButton", null);
          }
        }
      }
    });
  }

  @Override
  public final void bindVideo(Video video) {
    this.video = video;
    // Resets the counters and the list, and scrolls back to the start, so earlier suggestions
    // never mix with the new ones.
    suggestionCount = 0;
    suggestionsPending = false;
    videoContainer.removeAllViews();
    videoContainer.scrollTo(0, 0);
    if (!suggestionsPending) {
      suggestionsPending = true;
      // For id 42 this becomes
      // "/search?type=video&custom=suggested_videos&id=42&flatten=true&limit=8". The %d format
      // needs video.id to be an integral number.
      String urlString = String
          .format("/search?type=video&custom=suggested_videos&id=%d&flatten=true&limit=8",
              this.video.id);
      ApiClient.request(ApiClient.HttpMethod.GET, urlString,
          (HttpEntity) null, new SuggestionsResponseCallback(this));
    }
    if (this.installButton != null) {
      // The game, its package name and a non-empty name are all required. If any is missing, the
      // button is hidden.
      if (this.video.game != null
          && this.video.game.packageName != null
          && this.video.game.packageName.length() > 0) {
        TextView installButtonText = (TextView) this.installButton
            .findViewById(R.id.endscreenInstallButtonText);
        GalveraImageView installButtonImage = (GalveraImageView) this.installButton
            .findViewById(R.id.endscreenInstallButtonImage);
        this.installButton.setVisibility(View.VISIBLE);
        // The label is chosen once, at bind time: launch text if the package is installed, install
        // text otherwise.
        installButtonText
            .setText(DeviceInfo
                .isPackageInstalled(this.video.game.packageName) ? R.string.galvera_launch_game_text
                : R.string.galvera_install_game_text);
        // The icon arrives asynchronously through InstallIconLoadCallback, so the button can show
        // before its image does.
        ImageLoader.load(this.video.game.icon.iconUrl,
            null,
            new InstallIconLoadCallback(this,
                installButtonImage));
      } else {
        this.installButton.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public final View getView() {
    return endscreenRoot;
  }

  @Override
  public final String getName() {
    return "endscreen";
  }

  @Override
  public final void onPlayerAttached(
      GalveraGenericVideoPlayerView player) {
    BaseOverlay timeline = player.getOverlay("timeline");
    BaseOverlay bottomBar = player.getOverlay("bottombar");
    // The overlay fills the parent, then is limited to the space ABOVE the timeline and BELOW the
    // bottom bar. If either overlay or its view is absent, that edge stays unconstrained.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    if (timeline != null && timeline.getView() != null) {
      params.addRule(RelativeLayout.ABOVE, timeline.getView().getId());
    }
    if (bottomBar != null && bottomBar.getView() != null) {
      params.addRule(RelativeLayout.BELOW, bottomBar.getView().getId());
    }
    endscreenRoot.setLayoutParams(params);
  }
}
