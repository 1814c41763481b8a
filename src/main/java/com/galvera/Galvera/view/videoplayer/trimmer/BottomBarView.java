/*
 * Builds a RelativeLayout bar at a screen-scaled height, inflates the button layout into it, and
 * gives every button found a click action and an icon. bindVideo subscribes the bar to the bound
 * video, so onDataChanged can refresh the like count and like icon when those fields change. Most
 * clicks report an event when the player is a VideoPlayer. They then open the video's page, start
 * an AccountManager login whose callback reads `video` back from this bar, or switch the player
 * between HD and SD. The quality icon follows the player on attach and on each quality change.
 */
package com.galvera.Galvera.view.videoplayer.trimmer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.account.AccountManager;
import com.galvera.Galvera.communication.GalveraEvents;
import com.galvera.Galvera.device.DeviceLog;
import com.galvera.Galvera.config.Config;
import com.galvera.Galvera.model.Video;
import com.galvera.Galvera.model.VideoDataListener;
import com.galvera.Galvera.util.JsonModel;
import com.galvera.Galvera.view.ViewLauncher;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.BaseOverlay;
import com.galvera.Galvera.view.videoplayer.VideoPlayer;

import java.util.Arrays;

/**
 * Player overlay bar holding the Galvera, comment, like, share and quality buttons. It mirrors
 * the bound video's like and comment state and the player's quality.
 */
public final class BottomBarView extends BaseOverlay implements
    VideoDataListener, VideoPlayer.VideoListener, VideoPlayer.QualityListener {

  /**
   * Pixel size from Config. It is used as the bar's height and as the square bounds of every icon,
   * so it must be set before either is built.
   */
  private int buttonSize = 0;
  private View galveraButton, commentButton, likeButton, shareButton;
  public View qualityButton;
  private View buttonBarContent;
  private RelativeLayout buttonBar;
  /**
   * Package-private so the like, unlike and share login callbacks can read the bound video when
   * login completes. It is null until bindVideo runs.
   */
  Video video;

  private enum ButtonAction {
    GALVERA_BUTTON_CLICKED, LIKE_BUTTON_CLICKED, COMMENT_BUTTON_CLICKED, SHARE_BUTTON_CLICKED, QUALITY_TOGGLE_BUTTON_CLICKED
  }

  /**
   * A null view is ignored. A Button takes the icon as its left compound drawable, which keeps its
   * text free for a count. An ImageButton takes it as its image, scaled FIT_CENTER. Any other view
   * type is left unchanged.
   */
  private void setButtonIcon(View view, int iconId) {
    if (view == null) {
      return;
    }
    Drawable drawable = view.getContext().getResources()
        .getDrawable(iconId);
    // setCompoundDrawables draws using the drawable's bounds, so without this a Button's icon
    // would have no size.
    drawable.setBounds(0, 0, buttonSize, buttonSize);
    if (view instanceof Button) {
      ((Button) view).setCompoundDrawables(drawable, null, null, null);
    } else if (view instanceof ImageButton) {
      ImageButton imageButton = (ImageButton) view;
      imageButton.setImageDrawable(drawable);
      imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }
  }

  /**
   * A button the layout lacks is skipped, so the other buttons still get their actions. Each
   * listener keeps the action it was built with.
   */
  private void setButtonAction(View button, final ButtonAction action) {
    if (button == null) {
      return;
    }
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        // Reported for every click, including the clicks that then do nothing because no video is
        // bound.
        player.onUserInteraction();
        switch (action) {
          case GALVERA_BUTTON_CLICKED:
            if (video != null) {
              if (player instanceof VideoPlayer) {
                GalveraEvents.sendEvent(player,
                    "playerGalvera", null);
              }
              // The Galvera and comment actions open the same path and differ only in the event
              // name and the listener. For example, video id 42 opens "/videos/42".
              ViewLauncher.open("/videos/" + video.id,
                  ViewLauncher.LaunchMode.OLD_OR_NEW_ACTIVITY, true, true,
                  new GalveraActivityListener(BottomBarView.this));
            }
            break;
          case LIKE_BUTTON_CLICKED:
            if (video != null) {
              // The current userLiked value chooses between the like and unlike flows. The chosen
              // login callback changes the video only after login succeeds.
              if (!video.userLiked) {
                if (player instanceof VideoPlayer) {
                  GalveraEvents.sendEvent(player,
                      "playerLike", null);
                }
                AccountManager.startAuth(new LikeLoginCallback(
                    BottomBarView.this));
              } else {
                if (player instanceof VideoPlayer) {
                  GalveraEvents.sendEvent(player,
                      "playerUnlike", null);
                }
                AccountManager.startAuth(new UnlikeLoginCallback(
                    BottomBarView.this));
              }
            }
            break;
          case COMMENT_BUTTON_CLICKED:
            if (video != null) {
              if (player instanceof VideoPlayer) {
                GalveraEvents.sendEvent(player,
                    "playerComment", null);
              }
              ViewLauncher.open("/videos/" + video.id,
                  ViewLauncher.LaunchMode.OLD_OR_NEW_ACTIVITY, true, true,
                  new CommentActivityListener(BottomBarView.this));
            }
            break;
          case SHARE_BUTTON_CLICKED:
            if (video != null) {
              if (player instanceof VideoPlayer) {
                GalveraEvents.sendEvent(player,
                    "playerShare", null);
              }
              AccountManager.startAuth(new ShareLoginCallback(
                  BottomBarView.this));
            }
            break;
          // Toggles between the two levels: HD becomes SD, and any other quality becomes HD.
          case QUALITY_TOGGLE_BUTTON_CLICKED:
            ((VideoPlayer) player)
                .setQuality(((VideoPlayer) player).getQuality() == VideoPlayer.QUALITY_HD ? VideoPlayer.QUALITY_SD
                    : VideoPlayer.QUALITY_HD);
            break;
          // Every current ButtonAction has a case above, so this branch logs only for a constant
          // that has no case.
          default:
            DeviceLog.info("Unhandled BottomBar action "
                + action.name());
            break;
        }
      }
    });
  }

  private void setLiked(boolean liked) {
    setButtonIcon(likeButton,
        liked ? R.drawable.galvera_video_icon_like_active
            : R.drawable.galvera_video_icon_like);
  }

  /**
   * A count is shown only when the layout's view is a Button. An ImageButton shows the icon alone.
   */
  private void setLikeCount(int count) {
    if ((this.likeButton instanceof Button)) {
      ((Button) this.likeButton).setText(String.valueOf(count));
    }
  }

  private void setCommentCount(int count) {
    if ((this.commentButton instanceof Button)) {
      ((Button) this.commentButton).setText(String.valueOf(count));
    }
  }

  public BottomBarView(Context context) {
    super(context);
    // This adds IDLE to the states inherited from BaseOverlay. Unlike the endscreen and error
    // overlays, it does not clear them first.
    showInState(GalveraGenericVideoPlayerView.State.IDLE);

    buttonSize = Config.getSizeForScreenPx(4003);

    buttonBar = new RelativeLayout(context);
    // The generated id lets EndscreenView place itself BELOW this bar, using the id returned by
    // getView().getId().
    buttonBar.setId(View.generateViewId());

    // Create button bar
    buttonBar.setLayoutParams(new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.FILL_PARENT, buttonSize));

    // create content for button bar
    buttonBarContent = inflate(R.layout.galvera_video_button_bar);
    buttonBar.removeAllViews();
    buttonBar.addView(buttonBarContent);
    // The inflated content fills the bar, so the bar's buttonSize height sets the height of the
    // buttons.
    buttonBarContent.setLayoutParams(new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

    // target buttons from buttonbar that will have actions assigned
    galveraButton = buttonBar
        .findViewById(R.id.galveraButtonBarButton);
    commentButton = buttonBar
        .findViewById(R.id.commentButtonBarButton);
    likeButton = buttonBar.findViewById(R.id.likeButtonBarButton);
    shareButton = buttonBar
        .findViewById(R.id.shareButtonBarButton);
    qualityButton = buttonBar
        .findViewById(R.id.videoQualityButtonBarButton);

    // assign actions to buttons for onclicklisteners
    setButtonAction(galveraButton, ButtonAction.GALVERA_BUTTON_CLICKED);
    setButtonAction(commentButton, ButtonAction.COMMENT_BUTTON_CLICKED);
    setButtonAction(likeButton, ButtonAction.LIKE_BUTTON_CLICKED);
    setButtonAction(shareButton, ButtonAction.SHARE_BUTTON_CLICKED);
    setButtonAction(qualityButton,
        ButtonAction.QUALITY_TOGGLE_BUTTON_CLICKED);

    // setting icons for buttons
    setButtonIcon(galveraButton,
        R.drawable.galvera_video_icon_galvera);
    setButtonIcon(commentButton,
        R.drawable.galvera_video_icon_comment);
    // The like icon starts inactive. setLiked swaps it once a video is bound or its user_liked
    // field changes.
    setButtonIcon(likeButton, R.drawable.galvera_video_icon_like);
    setButtonIcon(shareButton,
        R.drawable.galvera_video_icon_share_small);

    if (video != null) {
      setCommentCount(video.commentCount);
      setLikeCount(video.likeCount);
      this.setLiked(video.userLiked);
    }
  }

  /**
   * Events from any model other than the bound video are ignored. Only "likes_count" and
   * "user_liked" are acted on. For example, fields ["likes_count"] update the count text and leave
   * the icon unchanged. Comment counts are refreshed only by bindVideo.
   */
  @Override
  public final void onDataChanged(JsonModel model, String[] fields) {
    if (model != video) {
      return;
    }

    if (buttonBar == null) {
      return;
    }

    if (Arrays.asList(fields).indexOf("likes_count") != -1) {
      setLikeCount(video.likeCount);
    }

    if (Arrays.asList(fields).indexOf("user_liked") != -1) {
      DeviceLog.info(String.format("Video user_liked %b", video.userLiked));
      setLiked(video.userLiked);
    }
  }

  @Override
  public final void onReset() {

  }

  @Override
  public final void onQualityChanged(Video.Quality quality) {
    // QUALITY_HD shows the hd_on icon, and every other quality shows hd_off.
    setButtonIcon(qualityButton,
        quality == VideoPlayer.QUALITY_HD ? R.drawable.galvera_video_icon_hd_on
            : R.drawable.galvera_video_icon_hd_off);
  }

  /**
   * The bar unsubscribes from the previous video first, so that video's changes stop reaching it.
   * The new video is dereferenced at once, so it must not be null.
   */
  @Override
  public final void bindVideo(Video video) {
    if (this.video != null) {
      this.video.removeListener(this);
    }
    video.addListener(this);
    this.video = video;
    setCommentCount(this.video.commentCount);
    setLikeCount(this.video.likeCount);
    this.setLiked(this.video.userLiked);
  }

  @Override
  public final void onPlayerAttached(GalveraGenericVideoPlayerView player) {
    // Sets the quality icon from the player's current quality before the base class attaches,
    // since no quality change may arrive until the user toggles it.
    setButtonIcon(qualityButton,
        ((VideoPlayer) player).getQuality() == VideoPlayer.QUALITY_HD ? R.drawable.galvera_video_icon_hd_on
            : R.drawable.galvera_video_icon_hd_off);
    super.onPlayerAttached(player);
  }

  @Override
  public final View getView() {
    return buttonBar;
  }

  @Override
  public final String getName() {
    // EndscreenView uses this name as the key for player.getOverlay when it positions itself.
    return "bottombar";
  }
}
