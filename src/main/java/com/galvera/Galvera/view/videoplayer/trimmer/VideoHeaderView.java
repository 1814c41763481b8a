/*
 * Shows the header overlay with the uploader's avatar and name, the video description and an
 * install-or-launch button for the video's game. bindVideo stores the Video and fills these views,
 * and both click handlers read that stored Video and do nothing until it is set. The avatar opens
 * the uploader's profile through ViewLauncher, while the game button either opens the app store or
 * launches the installed package. Each of those paths reports an event through GalveraEvents.
 * onPlayerAttached places the header against the player's bottombar overlay.
 */
package com.galvera.Galvera.view.videoplayer.trimmer;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.GalveraEvents;
import com.galvera.Galvera.device.DeviceInfo;
import com.galvera.Galvera.model.Game;
import com.galvera.Galvera.model.Video;
import com.galvera.Galvera.view.ActivityLauncher;
import com.galvera.Galvera.view.AppStoreOpener;
import com.galvera.Galvera.view.GalveraImageButton;
import com.galvera.Galvera.view.ViewLauncher;
import com.galvera.Galvera.view.videoplayer.BaseOverlay;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.VideoPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public final class VideoHeaderView
extends BaseOverlay
implements VideoPlayer.VideoListener {
    private GalveraImageButton avatarButton;
    private Button installButton;
    private View headerView;
    private Video videoData;
    private TextView descriptionText;
    private TextView uploaderText;

    public VideoHeaderView(Context context) {
        super(context);
        // Registers ERROR, IDLE and COMPLETED as the states in which the header is hidden.
        this.hideInState(GalveraGenericVideoPlayerView.State.ERROR);
        this.hideInState(GalveraGenericVideoPlayerView.State.IDLE);
        this.hideInState(GalveraGenericVideoPlayerView.State.COMPLETED);
        this.headerView = this.inflate(R.layout.galvera_video_header);
        this.avatarButton = (GalveraImageButton)this.headerView.findViewById(R.id.userAvatarButton);
        this.descriptionText = (TextView)this.headerView.findViewById(R.id.videoDescription);
        this.uploaderText = (TextView)this.headerView.findViewById(R.id.videoUploaderUsername);
        this.installButton = (Button)this.headerView.findViewById(R.id.installButton);
        // The click re-checks whether the package is installed instead of trusting the label set
        // in bindVideo, so a game installed after binding launches. Clicks before any metadata
        // is bound do nothing.
        this.installButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public final void onClick(View view) {
                if (VideoHeaderView.this.videoData != null) {
                    Game game = VideoHeaderView.this.videoData.game;
                    // A missing package pauses playback before the store opener is posted to the
                    // header view's thread; an installed one is launched directly and playback is
                    // left as it is.
                    if (!DeviceInfo.isPackageInstalled(game.packageName)) {
                        VideoHeaderView.this.player.pause();
                        VideoHeaderView.this.headerView.post(new AppStoreOpener(game));
                        GalveraEvents.sendEvent((VideoPlayer)VideoHeaderView.this.player, "appstoreButton", null);
                    } else {
                        ActivityLauncher.launchApp(game.packageName);
                        GalveraEvents.sendEvent((VideoPlayer)VideoHeaderView.this.player, "playgameButton", null);
                    }
                }
            }

        });
        this.avatarButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public final void onClick(View view) {
                if (VideoHeaderView.this.videoData != null) {
                    if (VideoHeaderView.this.player instanceof VideoPlayer) {
                        // The event payload carries only user_id; if put throws, the exception is
                        // swallowed and the event is sent with whatever the object holds.
                        JSONObject eventData = new JSONObject();
                        try {
                            eventData.put("user_id", VideoHeaderView.this.videoData.userId);
                        }
                        catch (JSONException e) {}
                        GalveraEvents.sendEvent(VideoHeaderView.this.player, "playerUserProfile", eventData);
                    }
                    // A user id of 42 gives the path "/users/42", opened in an existing or new
                    // activity.
                    String path = "/users/" + VideoHeaderView.this.videoData.userId;
                    ViewLauncher.open(path, ViewLauncher.LaunchMode.OLD_OR_NEW_ACTIVITY, true, true, new ProfileOpenCallback(VideoHeaderView.this));
                }
            }

        });
    }

    @Override
    public final void bindVideo(Video video) {
        this.videoData = video;
        // The video and its user must be non-null, since both are dereferenced without checks.
        this.avatarButton.setNormalStateUrl(this.videoData.user.avatarUrl);
        this.descriptionText.setText(this.videoData.description);
        String byText = this.getString(R.string.galvera_by_text);
        String username = this.videoData.user.username;
        // The localized by-text and the username are joined with a single space.
        String uploaderLabel = byText + " " + username;
        this.uploaderText.setText(uploaderLabel);
        // The install/launch button is only shown for other games than the host app
        if (this.installButton == null || this.videoData.game == null || this.videoData.game.packageName == null || this.videoData.game.packageName.length() <= 0 || this.context == null || this.videoData.game.packageName.contains(this.context.getPackageName())) {
            if (this.installButton != null) {
                this.installButton.setVisibility(View.GONE);
            }
        } else {
            this.installButton.setVisibility(View.VISIBLE);
            if (DeviceInfo.isPackageInstalled(this.videoData.game.packageName)) {
                this.installButton.setText(R.string.galvera_launch_game_text);
            } else {
                this.installButton.setText(R.string.galvera_install_game_text);
            }
        }
    }

    @Override
    public final void onPlayerAttached(GalveraGenericVideoPlayerView player) {
        BaseOverlay bottomBar = player.getOverlay("bottombar");
        // Full width and wrap-content height; the header sits
        // under the bottombar component only when that component and its view exist.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (bottomBar != null && bottomBar.getView() != null) {
            layoutParams.addRule(RelativeLayout.BELOW, bottomBar.getView().getId());
        }
        // Without a bottombar view there is no vertical rule, so the header keeps RelativeLayout's
        // default top position.
        this.headerView.setLayoutParams(layoutParams);
    }

    @Override
    public final View getView() {
        return this.headerView;
    }

    @Override
    public final String getName() {
        return "header";
    }

}
