/*
 * Robolectric tests of sharing a video to DouYin and of the response's way back. share() hands the
 * clip and the name of a back activity to the SDK, and TTOpenApiFactory records what was shared.
 * setAppState decides whether isSupported is true. A response bundle given to BdEntryActivity
 * starts the named back activity, whose onHPShareResponse records the result, while the game
 * listener hears hippoShareSuccess or hippoShareFailed.
 */
package com.sydedex.ads.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.account.common.model.BaseResp;
import com.bytedance.sdk.account.common.model.SendAuth;
import com.bytedance.sdk.account.open.aweme.base.DYVideoObject;
import com.bytedance.sdk.account.open.aweme.impl.TTOpenApiFactory;
import com.bytedance.sdk.account.open.aweme.share.Share;
import com.ss.union.sdk.videoshare.activity.BdEntryActivity;
import com.sydedex.ads.activity.HPShareRespActivity;
import com.sydedex.ads.api.HippoTests.GameListener;
import com.sydedex.ads.bean.HPShareHandler;
import com.sydedex.ads.bean.ShareContentInfo;
import com.sydedex.ads.bean.SharePlatform;
import com.sydedex.ads.bean.ShareType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HippoShareTest {
    /** The game's activity that DouYin returns to. */
    public static class BackActivity extends HPShareRespActivity {
        /**
         * Static because Robolectric creates the activity instances; tearDown clears it after each
         * test.
         */
        static final List<String> responses = new ArrayList<>();

        @Override
        protected void onHPShareResponse(boolean isSuccess, String responseMessage) {
            // Records each result as "success message", for example "true 分享成功".
            responses.add(isSuccess + " " + responseMessage);
        }
    }

    private final List<String> calls = new ArrayList<>();
    private final GameListener listener = HippoTests.listener(calls);
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private String clip;

    @Before
    public void setUp() throws Exception {
        HippoTests.begin();
        File file = new File(game.getCacheDir(), "clip.mp4");
        // Creates an empty file, so the clip path exists when it is shared.
        new FileOutputStream(file).close();
        clip = file.getPath();
    }

    @After
    public void tearDown() {
        BackActivity.responses.clear();
        HippoTests.reset();
    }

    private void share(String path, String backClassName) {
        HippoAdSdk.share(game, SharePlatform.DOUYIN, ShareType.VIDEO, new ShareContentInfo(path),
                new HPShareHandler(backClassName, listener));
    }

    /** DouYin's answer reaches the SDK's entry activity, which starts the game's. */
    private BackActivity answer(BaseResp resp) {
        // The entry activity receives the response extras and starts the next activity, which the
        // test reads back from its shadow.
        BdEntryActivity entry = Robolectric.buildActivity(BdEntryActivity.class, carrying(resp)).create().get();
        Intent back = shadowOf(entry).getNextStartedActivity();
        // The started activity must be the back activity named in share().
        assertEquals(BackActivity.class.getName(), back.getComponent().getClassName());
        return Robolectric.buildActivity(BackActivity.class, back).create().get();
    }

    private static Intent carrying(BaseResp resp) {
        Bundle extras = new Bundle();
        // Writes the response's fields into the bundle the activities read.
        resp.toBundle(extras);
        return new Intent().putExtras(extras);
    }

    @Test
    public void aSharedVideoComesBackThroughTheGamesActivity() {
        // With both flags true, isSupported returns true; with the default state or (true, false)
        // it returns false.
        TTOpenApiFactory.setAppState(true, true);
        assertTrue(HippoAdSdk.isSupported(game, SharePlatform.DOUYIN));
        share(clip, BackActivity.class.getName());
        // The shared media object carries the clip's path as its only video path.
        assertEquals(Arrays.asList(clip),
                ((DYVideoObject) TTOpenApiFactory.lastShare().mMediaContent.mMediaObject).mVideoPaths);

        BackActivity back = answer(new Share.Response());
        assertEquals(Arrays.asList("hippoShareSuccess"), calls);
        assertEquals(Arrays.asList("true 分享成功"), BackActivity.responses);
        // After reporting, the back activity finishes itself.
        assertTrue(back.isFinishing());
    }

    @Test
    public void douYinMustBeInstalledAndAbleToShare() {
        assertFalse(HippoAdSdk.isSupported(game, SharePlatform.DOUYIN));
        TTOpenApiFactory.setAppState(true, false);
        assertFalse(HippoAdSdk.isSupported(game, SharePlatform.DOUYIN));
        share(clip, BackActivity.class.getName());
        // A share attempted while DouYin cannot share is reported to the listener as a failure.
        assertEquals(Arrays.asList("hippoShareFailed"), calls);
    }

    @Test
    public void aShareWithoutItsFileOrBackActivityIsDropped() {
        TTOpenApiFactory.setAppState(true, true);
        share(clip + ".gone", BackActivity.class.getName());
        share(clip, "");
        // A missing file or an empty back-activity name stops the share before anything is shared
        // or reported.
        assertNull(TTOpenApiFactory.lastShare());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void aCancelAnAuthorizationOrNoAnswerIsNoShare() {
        TTOpenApiFactory.setAppState(true, true);
        share(clip, BackActivity.class.getName());
        Share.Response cancelled = new Share.Response();
        // A response with error code -2 and a message is reported as a failure, with the message
        // appended to the text.
        cancelled.errorCode = -2;
        cancelled.errorMsg = "cancelled";
        answer(cancelled);
        // An authorization response given straight to the back activity is reported as "false
        // 分享失败", and the game listener hears nothing.
        Robolectric.buildActivity(BackActivity.class, carrying(new SendAuth.Response())).create();
        // An intent without any response is reported as "授权失败，Intent出错", and the activity still
        // finishes.
        BackActivity back = Robolectric.buildActivity(BackActivity.class, new Intent()).create().get();

        assertEquals(Arrays.asList("hippoShareFailed"), calls);
        assertEquals(Arrays.asList("false 分享失败：cancelled", "false 分享失败",
                "false 授权失败，Intent出错"), BackActivity.responses);
        assertTrue(back.isFinishing());
    }
}
