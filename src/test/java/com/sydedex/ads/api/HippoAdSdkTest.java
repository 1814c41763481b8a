/*
 * Robolectric tests of how the SDK starts: from its bundled config asset or from a local config
 * server, how the init listener is answered, and what reaches the remote analytics' tracker
 * (HITS). Each test notes the analytics already present and clears HITS before it starts, and
 * tearDown stops any server and puts the SDK's static settings back. serve must run before init,
 * because it points ConstantConfig.configUrl at the new server. Tests of a served config wait with
 * GalveraTestSupport.await, while asset-based tests only idle the main looper.
 */
package com.sydedex.ads.api;

import static com.sydedex.ads.api.HippoTests.HITS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.galvera.Galvera.GalveraTestSupport;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.sydedex.ads.api.HippoTests.GameListener;
import com.sydedex.ads.model.AdsModel;
import com.sydedex.ads.platform.base.BaseAnalytics;
import com.sydedex.standin.HippoConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HippoAdSdkTest {
    /**
     * The server-backed tests poll this list through await until callbacks arrive, so it is a
     * copy-on-write list that can be read while entries are added.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Records each callback as its method name followed by its arguments, so the assertions can
     * compare plain strings.
     */
    private final GameListener game = HippoTests.listener(calls);
    private HippoConfigServer server;
    /**
     * Kept so that a test can pause and stop the activity that serve built, which ends the
     * analytics session.
     */
    private ActivityController<Activity> controller;

    @Before
    public void setUp() {
        // Must run before init, so that reset can later remove only the analytics that this test's
        // init added.
        HippoTests.begin();
        HITS.clear();
    }

    @After
    public void tearDown() {
        // Stays null in tests that never call serve.
        if (server != null) {
            server.stop();
        }
        HippoTests.reset();
    }

    /**
     * Builds labels of the form "label platform status"; a missing key prints as "null", so an
     * init hit without a platform reads "hp_sdk_int null success".
     */
    private static List<String> hitLabels() {
        List<String> labels = new ArrayList<>();
        for (Map<String, String> hit : HITS) {
            // the remote analytics' own events aside
            if (!hit.get("eventLabel").startsWith("hp_remote_config")) {
                labels.add(hit.get("eventLabel") + " " + hit.get("platform") + " " + hit.get("status"));
            }
        }
        return labels;
    }

    /** A game activity whose config server holds the given config for it (none for null). */
    private Activity serve(String config) throws Exception {
        // setup() creates, starts and resumes the activity, and the controller is kept for the
        // later lifecycle steps.
        controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        server = new HippoConfigServer();
        if (config != null) {
            // Configs are keyed by the activity's package name; with none registered, the server
            // answers the fetch with 404.
            server.putConfig(activity.getPackageName(), config);
        }
        // reset restores the original URL after the test.
        ConstantConfig.configUrl = server.url();
        return activity;
    }

    @Test
    public void initFromTheAssetSetsUpTheAnalyticsThenTheAdsThenTheGame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HippoAdSdk.setJsonConfigFromLocal();
        HippoAdSdk.init(activity, game);
        // Runs the work posted to the main looper, so init has finished and answered before the
        // assertions run.
        HippoTests.idle();

        assertEquals(Arrays.asList("onSuccess"), calls);
        // The remote analytics were set up before the ad platforms reported their start.
        assertEquals(Arrays.asList("hp_sdk_ad_platform_init bytedance success",
                "hp_sdk_ad_platform_init kuaishou success", "hp_sdk_int null success"), hitLabels());
        // The game-union SDK runs with the config's ids.
        String url = NetworkUtils.addCommonParams("http://localhost/", false, false);
        // The "&" on each side makes the check match a whole parameter value, not a prefix of a
        // longer one.
        assertTrue(url, url.contains("&app_name=ss-app-id&"));
        List<String> late = new ArrayList<>();
        // Once init has succeeded, a listener that asks afterwards is answered at once, without
        // idling.
        HippoAdSdk.checkSDKInited(HippoTests.listener(late));
        assertEquals(Arrays.asList("onSuccess"), late);
    }

    @Test
    public void initFromTheConfigServerAnswersTheListenerThatAskedMeanwhile() throws Exception {
        Activity activity = serve("{\"version\":\"2.0\",\"platform\":[{\"platformType\":\"kuaishou\",\"enable\":true,"
                + "\"appId\":\"90010\"}],\"ads\":[{\"adUnitId\":\"level_reward\",\"enable\":true,\"adUnits\":"
                + "[{\"platformType\":\"kuaishou\",\"platformAdUnitId\":\"7000001\",\"enable\":true}]}]}");
        // The null init listener shows that the success goes to the listener passed to
        // checkSDKInited while the config was still being fetched.
        HippoAdSdk.init(activity, null);
        HippoAdSdk.checkSDKInited(game);
        GalveraTestSupport.await(() -> !calls.isEmpty());

        assertEquals(Arrays.asList("onSuccess"), calls);
        // The version field of the served config is stored statically on AdsModel.
        assertEquals("2.0", AdsModel.HippoSDKConfigVersion);
        HippoAdSdk.setAdsListener(game);
        HippoAdSdk.loadRewardVideoAds("level_reward");
        // Index 0 is the init's onSuccess; loading the reward unit then reports its load to the
        // ads listener set just before.
        assertEquals("hippoAdsLoaded level_reward rewardVideo", calls.get(1));
    }

    /** A config whose interstitial has a disabled Kuaishou unit before a ByteDance one. */
    private static final String LATER_UNIT_CONFIG = "{\"platform\":[{\"platformType\":\"kuaishou\",\"enable\":true,"
            + "\"appId\":\"90010\"},{\"platformType\":\"bytedance\",\"enable\":true,\"appId\":\"5001001\"}],\"ads\":"
            + "[{\"adUnitId\":\"level_end\",\"enable\":true,\"adUnits\":[{\"platformType\":\"kuaishou\",\"platformAdUnitId\":"
            + "\"6000001\",\"enable\":false},{\"platformType\":\"bytedance\",\"platformAdUnitId\":\"945000003\",\"enable\":"
            + "true}]}],\"analytics\":[{\"platformType\":\"hippoanalytics\",\"enable\":true,\"appId\":\"k\",\"appSecret\":\"s\"}]}";

    @Test
    public void theInterstitialShowsFromTheFirstLoadedUnit() throws Exception {
        Activity activity = serve(LATER_UNIT_CONFIG);
        HippoAdSdk.setAdsListener(game);
        HippoAdSdk.init(activity, game);
        GalveraTestSupport.await(() -> !calls.isEmpty());
        HippoAdSdk.loadInterstitialAds("level_end");
        // The disabled Kuaishou unit is passed over, so the load reported here comes from the
        // ByteDance unit.
        assertTrue(HippoAdSdk.isLoaded("level_end"));
        HippoAdSdk.showInterstitialAds("level_end", activity);

        // The trailing space in the closed entry is an empty-string fourth argument appended by
        // the recording listener.
        assertEquals(Arrays.asList("onSuccess", "hippoAdsLoaded level_end interstitial",
                "hippoAdsShown level_end interstitial", "hippoAdsClosed level_end interstitial "), calls.subList(0, 4));
    }

    @Test
    public void theFirstSessionIsTimedFromTheAnalyticsStartWhenTheGameWasInFront() throws Exception {
        HippoAdSdk.init(serve(LATER_UNIT_CONFIG), game);
        GalveraTestSupport.await(() -> !calls.isEmpty());
        // Pausing and then stopping the served activity ends the session, which sends
        // hp_remote_config_session with time_spent.
        controller.pause().stop();

        long spent = -1;
        // Keeps the last session hit; if there is none, spent stays -1 and the bounds check fails.
        for (Map<String, String> hit : HITS) {
            if ("hp_remote_config_session".equals(hit.get("eventLabel"))) {
                spent = Long.parseLong(hit.get("time_spent"));
            }
        }
        assertTrue("time_spent " + spent, spent >= 0 && spent < 60000);
    }

    @Test
    public void initFailsWithoutAConfigOnBadJsonAndWithoutAnActivity() throws Exception {
        // With no config served, the fetch fails with HTTP 404 and produces the first failure.
        Activity activity = serve(null);
        HippoAdSdk.init(activity, game);
        // Waits for that failure before registering a config, so the next fetch sees the new one.
        GalveraTestSupport.await(() -> calls.size() == 1);
        // Asking after a failed init gives a second failure, "onFailure 500 unknown".
        HippoAdSdk.checkSDKInited(game);

        // Truncated JSON: the parse fails and is reported as "jsonConfig is null", the third
        // failure.
        server.putConfig(activity.getPackageName(), "{\"ads\": [");
        HippoAdSdk.init(activity, game);
        GalveraTestSupport.await(() -> calls.size() == 3);

        HippoAdSdk.setJsonConfigFromLocal();
        // An application context is rejected before any fetch, so the fourth failure arrives
        // without waiting.
        HippoAdSdk.init(activity.getApplicationContext(), game);
        assertEquals(Arrays.asList("onFailure 404 HTTP 404 Not Found", "onFailure 500 unknown",
                "onFailure 500 jsonConfig is null", "onFailure 500 Context is not Activity"), calls);
    }

    @Test
    public void customEventsReachTheAnalyticsWithTheirJsonMap() {
        HippoTests.startFromAsset(game);
        // Clears the hits from init, so the custom event is at index 0.
        HITS.clear();
        // Every JSON value arrives as a string, so the number 2 becomes "2" and 1200 becomes
        // "1200".
        HippoAdSdk.sendCustomEvent("level_score", "{\"level\":2,\"score\":1200}");

        Map<String, String> hit = HITS.get(0);
        assertEquals("level_score", hit.get("eventLabel"));
        assertEquals("2", hit.get("level"));
        assertEquals("1200", hit.get("score"));
    }

    @Test
    public void eventsWithoutAMapAndTheLifecycleGoToEveryAnalytics() {
        Activity activity = HippoTests.startFromAsset(game);
        final List<String> analytics = new ArrayList<>();
        // Added after begin(), so reset removes it again.
        HippoReport.sAnalytics.add(new BaseAnalytics() {
            public void init(Context context, String appId, String appSecret, String channel) {
            }

            public void sendCustomEvent(Context context, String event, Map<String, String> params) {
                analytics.add(event + " " + params);
            }

            public void onAppCreate(Context context) {
            }

            public void onAppResume(Context context) {
                analytics.add("resume");
            }

            public void onAppPause(Context context) {
                analytics.add("pause");
            }

            public void onAppExit(Context context) {
            }
        });
        HITS.clear();
        HippoAdSdk.sendCustomEvent("level_finished");
        // A params string that is not JSON is passed on as an empty map ("{}"), while the call
        // without params passes null.
        HippoAdSdk.sendCustomEvent("tapped", "not json");
        HippoAdSdk.onAppResume(activity);
        HippoAdSdk.onAppPause(activity);

        assertEquals(Arrays.asList("level_finished null", "tapped {}", "resume", "pause"), analytics);
        // The tracker shows both events with no platform or status; any hits labelled
        // hp_remote_config are filtered out by hitLabels.
        assertEquals(Arrays.asList("level_finished null null", "tapped null null"), hitLabels());
    }

    @Test
    public void theRecordingReachesTheRecordListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The recorder is set up on its own, without the SDK having been started.
        HippoAdSdk.initRecorder(activity, game);
        assertTrue(HippoAdSdk.isRecordingSupported());
        HippoAdSdk.startRecorder();
        HippoAdSdk.stopRecorder();

        // The ready callback carries the argument 1; the fourth call holds the file that was made.
        assertEquals(Arrays.asList("onGalveraReadyForRecording 1", "onGalveraRecordingStarted",
                "onGalveraRecordingStopped"), calls.subList(0, 3));
        // Cuts the "onFileReady " prefix off the fourth call to get the file's path.
        File file = new File(calls.get(3).substring("onFileReady ".length()));
        // Equal lengths show that the file handed over is a copy of the sample clip.
        assertEquals(new File("stubs/com/galvera/Galvera/communication/sample.mp4").length(), file.length());
    }
}
