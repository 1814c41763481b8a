/*
 * Tests sharing to DouYin through SsGameApi.douYinShare. TTOpenApiFactory.setAppState controls
 * whether a share can go out, and lastShare exposes the request that was sent. The reply comes
 * back either as a stay-in-DouYin broadcast or as a launch of BdEntryActivity carrying a
 * Share.Response. Each outcome reaches the DouYinShareCallback, and after a reply
 * VideoShareManager no longer holds the callback or the DTO for that share. Failures before
 * sending show a toast and post an error event.
 */
package com.ss.union.sdk.videoshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.bytedance.sdk.account.common.model.BaseResp;
import com.bytedance.sdk.account.open.aweme.base.DYImageObject;
import com.bytedance.sdk.account.open.aweme.base.DYVideoObject;
import com.bytedance.sdk.account.open.aweme.impl.TTOpenApiFactory;
import com.bytedance.sdk.account.open.aweme.share.Share;
import com.ss.union.SsUnionTests;
import com.ss.union.game.sdk.SsGameApi;
import com.ss.union.sdk.common.event.EventReporter;
import com.ss.union.sdk.videoshare.activity.BdEntryActivity;
import com.ss.union.sdk.videoshare.callback.DouYinShareCallback;
import com.ss.union.sdk.videoshare.dto.DouYinShareDTO;
import com.ss.union.sdk.videoshare.result.DouYinShareResult;
import com.ss.union.standin.SdkServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DouYinShareTest {
    /**
     * The game activity the share starts from; it is built and resumed once per test.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<DouYinShareResult> succeeded = new ArrayList<>();
    private final List<DouYinShareResult> failed = new ArrayList<>();
    /**
     * Records every result so the tests can count and inspect them.
     */
    private final DouYinShareCallback callback = new DouYinShareCallback() {
        @Override
        public void onSuc(DouYinShareResult result) {
            succeeded.add(result);
        }

        @Override
        public void onFail(DouYinShareResult result) {
            failed.add(result);
        }
    };

    @After
    public void tearDown() {
        SsUnionTests.reset();
    }

    /**
     * Fills a DouYinShareDTO as a game would, with a back class that DouYin's reply is forwarded
     * to, then starts the share.
     */
    private DouYinShareDTO share(DouYinShareDTO.Type type, String... paths) {
        DouYinShareDTO dto = new DouYinShareDTO();
        dto.type = type;
        dto.activity = game;
        dto.backClassName = "com.example.game.ShareBackActivity";
        dto.pathList.addAll(Arrays.asList(paths));
        SsGameApi.douYinShare(callback, dto);
        return dto;
    }

    @Test
    public void shareFailsWhenDouYinCannotTakeIt() throws Exception {
        SdkServer server = new SdkServer();
        EventReporter.eventUrl = server.eventUrl();
        // No app state has been set yet, so the share fails with -1001 before any request is made.
        share(DouYinShareDTO.Type.VIDEO, "/sdcard/clip.mp4");
        // With the first flag set and the second not, the share fails with -1002.
        TTOpenApiFactory.setAppState(true, false);
        share(DouYinShareDTO.Type.VIDEO, "/sdcard/clip.mp4");
        TTOpenApiFactory.setAppState(true, true);
        // Both flags are set but no path is given, so the share fails with -1003.
        share(DouYinShareDTO.Type.VIDEO);

        assertEquals(3, failed.size());
        assertEquals(-1001, failed.get(0).getErrNo());
        assertEquals(-1002, failed.get(1).getErrNo());
        assertEquals(-1003, failed.get(2).getErrNo());
        // The message of the last failure is also shown as a toast.
        assertEquals(failed.get(2).getErrMsg(), ShadowToast.getTextOfLatestToast());
        // None of the three failures produced a share request.
        assertNull(TTOpenApiFactory.lastShare());
        // Only the first failure's event is checked; its params carry the event type value and the
        // code -1001.
        Map<String, String> event = server.takeEvent(5000);
        server.stop();
        assertEquals("share_douyin_error_code", event.get("event"));
        assertEquals("{\"event_type_value\":\"douyin_app_un_installed\",\"error_code\":-1001}", event.get("params"));
    }

    @Test
    public void videoShareSucceedsWhenTheUserStaysInDouYin() {
        TTOpenApiFactory.setAppState(true, true);
        share(DouYinShareDTO.Type.VIDEO, "/sdcard/clip.mp4");

        // The request carries the path in a video object, the type as its state, and
        // BdEntryActivity as the entry that receives the reply.
        Share.Request request = TTOpenApiFactory.lastShare();
        assertEquals(Arrays.asList("/sdcard/clip.mp4"), ((DYVideoObject) request.mMediaContent.mMediaObject).mVideoPaths);
        assertEquals("video", request.mState);
        assertEquals(BdEntryActivity.class.getName(), request.callerLocalEntry);

        // DouYin's stay-in-app broadcast counts as a success.
        game.getApplicationContext().sendBroadcast(new Intent("com.aweme.opensdk.action.stay.in.dy"));
        // Broadcasts are delivered on the main looper, so it is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, succeeded.size());
        assertTrue(succeeded.get(0).stayInDouYin);
        assertEquals(0, succeeded.get(0).getErrNo());
        // The callback is cleared once the share has ended.
        assertNull(VideoShareManager.getInstance().getDouYinCallback());
    }

    @Test
    public void douYinsReplyReachesTheCallbackAndTheBackClass() {
        TTOpenApiFactory.setAppState(true, true);
        share(DouYinShareDTO.Type.PICTURE, "/sdcard/shot.png");
        Share.Request request = TTOpenApiFactory.lastShare();
        assertEquals(Arrays.asList("/sdcard/shot.png"), ((DYImageObject) request.mMediaContent.mMediaObject).mImagePaths);
        assertEquals("picture", request.mState);

        // A cancellation reply as DouYin would send it, packed into extras the way Share.Response
        // writes itself to a Bundle.
        Share.Response response = new Share.Response();
        response.errorCode = -2;
        response.errorMsg = "cancelled";
        Bundle extras = new Bundle();
        response.toBundle(extras);
        // create() alone is enough: BdEntryActivity handles the reply, forwards it and finishes
        // during onCreate.
        ActivityController<BdEntryActivity> entry =
                Robolectric.buildActivity(BdEntryActivity.class, new Intent().putExtras(extras)).create();

        assertEquals(1, failed.size());
        assertEquals(-2, failed.get(0).getErrNo());
        // The reply is passed on to the back class named in the DTO, with the error message copied
        // into an extra.
        Intent back = shadowOf(entry.get()).getNextStartedActivity();
        assertEquals("com.example.game.ShareBackActivity", back.getComponent().getClassName());
        assertEquals(4, back.getIntExtra(BaseResp.KEY_TYPE, 0));
        assertEquals("cancelled", back.getStringExtra("douyin_error_msg"));
        assertTrue(entry.get().isFinishing());
        // The DTO is released after the reply.
        assertNull(VideoShareManager.getInstance().getDouYinShareDTO());
    }
}
