/*
 * Drives screen recording end to end. VideoShareManager.startScreenRecord opens MobileActivity in
 * the screen-record flow, which asks for storage permission and screen-capture consent. It then
 * records onto a virtual display until stopScreenRecord, reporting to a ScreenRecordCallback. The
 * tests play the system's part: they resolve the consent intent, grant or deny permissions, set
 * free space through ShadowStatFs and hand back a proxy MediaProjection token whose calls are
 * logged. Each refusal ends in one failure callback with its error number, a toast with the
 * matching message, a screen_record event at the local SdkServer and a cleared recording handler.
 */
package com.ss.union.sdk.videoshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Environment;

import com.ss.union.SsUnionTests;
import com.ss.union.game.sdk.SsGameApi;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.sdk.common.event.EventReporter;
import com.ss.union.sdk.videoshare.callback.ScreenRecordCallback;
import com.ss.union.sdk.videoshare.result.ScreenRecordResult;
import com.ss.union.standin.SdkServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecordTest {
    /**
     * Both storage permissions the flow asks for, granted or denied together.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private final List<ScreenRecordResult> succeeded = new ArrayList<>();
    private final List<ScreenRecordResult> failed = new ArrayList<>();
    /**
     * The method names called on the projection token, in order.
     */
    private final List<String> projectionCalls = new ArrayList<>();
    private final ScreenRecordCallback callback = new ScreenRecordCallback() {
        @Override
        public void onSuc(ScreenRecordResult result) {
            succeeded.add(result);
        }

        @Override
        public void onFail(ScreenRecordResult result) {
            failed.add(result);
        }
    };
    private Activity game;

    @Before
    public void setUp() {
        SsGameApi.init(RuntimeEnvironment.getApplication(), "1234", "client-key", "5678");
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        SsUnionTests.reset();
    }

    /**
     * Registers an activity for the capture-consent intent so it resolves, and grants both storage
     * permissions.
     */
    private void allowCapture() {
        MediaProjectionManager manager = (MediaProjectionManager) game.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(manager.createScreenCaptureIntent().getComponent());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    /**
     * Robolectric does not launch started activities, so the intent that startScreenRecord sent is
     * taken from the game's shadow and built by hand.
     */
    private MobileActivity start() {
        VideoShareManager.getInstance().startScreenRecord(game, callback);
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(MobileActivity.FLOW_SCREEN_RECORD, open.getIntExtra(MobileActivity.BUNDLE_FLOW_TYPE, 0));
        return Robolectric.buildActivity(MobileActivity.class, open).setup().get();
    }

    /**
     * Answers the consent request that MobileActivity started for a result.
     */
    private void consent(MobileActivity mobile, int resultCode, Intent data) {
        ShadowActivity.IntentForResult asked = shadowOf(mobile).getNextStartedActivityForResult();
        shadowOf(mobile).receiveResult(asked.intent, resultCode, data);
    }

    // The token that the system's consent screen hands back; its calls are kept.
    private Intent projectionToken() {
        // Boolean methods answer true, int methods echo their first argument (or 0 when there is
        // none), asBinder returns the token, and every other method returns null.
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> {
                    projectionCalls.add(method.getName());
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? (args == null ? 0 : args[0])
                            : method.getName().equals("asBinder") ? token : null;
                });
        // Attaching the proxy as the Binder's local interface makes a lookup of IMediaProjection
        // on this token return the proxy itself.
        token.attachInterface(projection, IMediaProjection.class.getName());
        return new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
    }

    @Test
    public void recordsTheScreenUntilStopped() throws Exception {
        allowCapture();
        // With Robolectric's 4096-byte blocks, 50000 free blocks are about 205 MB, well above 10
        // MB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        MobileActivity mobile = start();
        consent(mobile, Activity.RESULT_OK, projectionToken());
        // MobileActivity closes once consent is given, and the recording carries on without it.
        assertTrue(mobile.isFinishing());

        // The recorder's surface is mirrored on a virtual display while it records. Robolectric's
        // MediaRecorder keeps its state only, so no video bytes are written. Robolectric's display
        // list is not safe to read while the recording thread adds to it, so a torn read is retried.
        DisplayManager displays = (DisplayManager) game.getSystemService(Context.DISPLAY_SERVICE);
        SsUnionTests.waitFor(() -> {
            try {
                return displays.getDisplays().length == 2;
            } catch (RuntimeException torn) {
                return false;
            }
        });
        // Index 0 is the default display; the second display is the recorder's.
        assertEquals("SR_Manager", displays.getDisplays()[1].getName());
        VideoShareManager.getInstance().stopScreenRecord();
        // Success is polled for rather than expected at once.
        SsUnionTests.waitFor(() -> !succeeded.isEmpty());
        assertEquals(0, succeeded.get(0).getErrNo());
        File video = new File(succeeded.get(0).videoPath);
        // The video is written to the game's app-specific external files directory with an .mp4
        // name.
        assertEquals(game.getExternalFilesDir(null), video.getParentFile());
        assertTrue(video.getName().endsWith(".mp4"));
        // The virtual display is gone after the stop.
        assertEquals(1, displays.getDisplays().length);
        // The projection was started once and stopped once.
        assertEquals("[start, stop]", projectionCalls.toString());
        assertTrue(failed.isEmpty());
        // The recording handler is cleared after a successful stop.
        assertEquals(null, VideoShareManager.getInstance().getScreenRecordHandler());
    }

    @Test
    public void eachRefusalReachesTheCallbackAToastAndTheEventLog() throws Exception {
        SdkServer server = new SdkServer();
        EventReporter.eventUrl = server.eventUrl();
        // Nothing on the device can ask for the capture consent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Storage is granted but no activity can handle the consent intent, giving -2001.
        MobileActivity mobile = start();
        assertRefused(server, mobile, -2001);

        // Capture consent refused.
        allowCapture();
        mobile = start();
        // Consent is cancelled, giving -1004.
        consent(mobile, Activity.RESULT_CANCELED, null);
        assertRefused(server, mobile, -1004);

        // Storage permission refused.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        mobile = start();
        // Both storage permissions are denied in the result for request code 10, giving -2003.
        mobile.onRequestPermissionsResult(10, STORAGE, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertRefused(server, mobile, -2003);

        // Storage granted, consent given, but 10 MB or less free.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // 2560 blocks of 4096 bytes are exactly 10 MB, which counts as too little.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 2560, 2560);
        mobile = start();
        // Consent is given with an empty intent, and the free-space check refuses with -2006.
        consent(mobile, Activity.RESULT_OK, new Intent());
        assertRefused(server, mobile, -2006);
        server.stop();
    }

    @Test
    public void aScreenWithNoRecordingBehindItClosesOnConsentAndOnRefusal() {
        // As when the system opens the screen again after the game's process ended.
        allowCapture();
        // The screen is opened directly, with no startScreenRecord call and so no callback
        // waiting.
        Intent open = new Intent(game, MobileActivity.class).putExtra(MobileActivity.BUNDLE_FLOW_TYPE, MobileActivity.FLOW_SCREEN_RECORD);
        MobileActivity mobile = Robolectric.buildActivity(MobileActivity.class, open).setup().get();
        // Consent is given to a screen nothing is waiting on: the projection is started and then
        // stopped, and the screen closes.
        consent(mobile, Activity.RESULT_OK, projectionToken());
        assertTrue(mobile.isFinishing());
        assertEquals("[start, stop]", projectionCalls.toString());

        mobile = Robolectric.buildActivity(MobileActivity.class, open).setup().get();
        consent(mobile, Activity.RESULT_CANCELED, null);
        assertTrue(mobile.isFinishing());
        // With no recording behind the screen, neither answer reaches the callback list.
        assertTrue(failed.isEmpty());
    }

    /**
     * Waits for the next failure, removes it, and checks three things: the screen closed, the
     * toast shows the message ScreenRecordResult gives that error number, and the next server
     * event is a screen_record error with that code. Each refusal produces exactly one failure and
     * one event, so the checks in the refusal test line up in order.
     */
    private void assertRefused(SdkServer server, MobileActivity mobile, int errno) throws Exception {
        SsUnionTests.waitFor(() -> !failed.isEmpty());
        assertEquals(errno, failed.remove(0).getErrNo());
        assertTrue(mobile.isFinishing());
        ScreenRecordResult expected = new ScreenRecordResult();
        expected.setErrno(errno);
        assertEquals(expected.getErrMsg(), ShadowToast.getTextOfLatestToast());
        Map<String, String> event = server.takeEvent(5000);
        assertEquals("screen_record", event.get("event"));
        assertEquals("{\"event_type_value\":\"screen_record_error\",\"error_code\":" + errno + "}", event.get("params"));
        assertEquals(null, VideoShareManager.getInstance().getScreenRecordHandler());
    }
}
