/*
 * Tests SdkAppData, which applies a settings JSON from the server and writes the result into the
 * game_app_setting preferences. It also fetches settings in the background, and a second fetch
 * soon after the first is held off. Each test points AppSettingsFetcher at the local SdkServer and
 * polls the preferences with SsUnionTests.waitFor, since fetches complete off the test thread.
 * Stored values unrelated to the fetch, such as the night-mode flag and clear_cache_time, must
 * survive a fetch that runs while the SDK starts.
 */
package com.ss.union.sdk.article.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ss.union.SsUnionTests;
import com.ss.union.game.sdk.SsGameApi;
import com.ss.union.sdk.article.settings.AppSettingsFetcher;
import com.ss.union.sdk.common.AppContextHolder;
import com.ss.union.standin.SdkServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SdkAppDataTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("game_app_setting", 0);
    private final SdkAppData appData = new SdkAppData(new AppContextHolder(app));
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = new SdkServer();
        AppSettingsFetcher.settingsUrl = server.settingsUrl();
    }

    @After
    public void tearDown() {
        server.stop();
        SsUnionTests.reset();
    }

    /**
     * Writes the current settings through a fresh editor and commits before reading, so the
     * assertions see what writeSettings produced.
     */
    private SharedPreferences written() {
        SharedPreferences.Editor editor = prefs.edit();
        appData.writeSettings(editor);
        editor.commit();
        return prefs;
    }

    @Test
    public void applyConfigKeepsValidValuesAndClearsAbsentLists() throws Exception {
        JSONObject config = new JSONObject("{\"max_notify_count\":5,\"intercept_urls\":[\"u\"],\"http_referer\":\"r\","
                + "\"allow_html_video\":0,\"webview_destroy_mode\":0}");
        // applyConfig returns true when anything changed. The same config a second time changes
        // nothing and returns false.
        assertTrue(appData.applyConfig(config));
        assertFalse(appData.applyConfig(config));
        assertEquals(0, written().getInt("webview_destroy_mode", -1));
        // An allow_html_video of 0 is stored as false.
        assertFalse(prefs.getBoolean("allow_html_video", true));

        // The negative max_notify_count and webview_destroy_mode are rejected, so 5 and 0 stay.
        // Keys missing from this config are reset: intercept_urls becomes an empty string,
        // http_referer is removed and allow_html_video goes back to true.
        assertTrue(appData.applyConfig(new JSONObject("{\"max_notify_count\":-3,\"webview_destroy_mode\":-1}")));
        assertEquals(5, written().getInt("max_notify_count", 0));
        assertEquals(0, prefs.getInt("webview_destroy_mode", -1));
        assertEquals("", prefs.getString("intercept_urls", null));
        assertFalse(prefs.contains("http_referer"));
        assertTrue(prefs.getBoolean("allow_html_video", false));
    }

    @Test
    public void theStoredSettingsOutliveTheFirstFetchWhenTheSdkStartsFromTheGamesOnCreate() throws Exception {
        prefs.edit().putBoolean("night_mode_toggled", true).putLong("clear_cache_time", 123456).commit();
        server.putSettings("{\"max_notify_count\":4}");
        // The game activity is only created here, so init runs during its onCreate phase, before
        // start and resume.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).create();
        SsGameApi.init(game.get(), "1234", "client-key", "5678");
        game.start().resume();

        // The fetched value 4 arrives while the preset flag and time stay as they were.
        SsUnionTests.waitFor(() -> prefs.getInt("max_notify_count", 0) == 4);
        assertTrue(prefs.getBoolean("night_mode_toggled", false));
        assertEquals(123456, prefs.getLong("clear_cache_time", 0));
    }

    @Test
    public void aSecondFetchSoonAfterIsHeldOff() throws Exception {
        server.putSettings("{\"max_notify_count\":3}");
        // Two calls back to back: the second is held off, so the server sees a single request.
        appData.fetchIfDue(app);
        appData.fetchIfDue(app);

        SsUnionTests.waitFor(() -> prefs.getInt("max_notify_count", 0) == 3);
        assertEquals(1, server.settingsRequests().size());
    }

    @Test
    public void failedFetchAppliesNothingButRecordsTheFirstLaunch() throws Exception {
        // Stopping the server first makes the fetch fail.
        server.stop();
        appData.fetchIfDue(app);

        // notify_enabled is written even though the fetch failed, which records the first launch.
        // The other keys keep their defaults, 0 and 2.
        SsUnionTests.waitFor(() -> prefs.contains("notify_enabled"));
        assertEquals(0, prefs.getInt("max_notify_count", -1));
        assertEquals(2, prefs.getInt("webview_destroy_mode", -1));
    }
}
