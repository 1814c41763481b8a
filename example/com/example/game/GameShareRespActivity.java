package com.example.game;

import com.sydedex.ads.activity.HPShareRespActivity;

/**
 * The game's activity that DouYin returns to after a share.
 */
public class GameShareRespActivity extends HPShareRespActivity {
    @Override
    protected void onHPShareResponse(boolean isSuccess, String responseMessage) {
        // Prints with the game's prefix, beside the lines from the share listener.
        GameActivity.print("onHPShareResponse " + isSuccess + " " + responseMessage);
    }
}
