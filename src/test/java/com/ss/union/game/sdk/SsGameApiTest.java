/*
 * Checks the SDK's start-up path under Robolectric, from a local SdkServer's settings JSON to
 * values stored in preferences. init registers the resource ids, and creating the next activity
 * loads the saved settings and fetches new ones from the server. The test waits until the fetched
 * values reach the "game_app_setting" preferences. It then checks them in the live SdkAppData and
 * in a fresh instance built from the same context, which covers both saving and reloading.
 * tearDown stops the server and resets the SDK's static state so no later test sees this test's
 * URLs or app context.
 */
package com.ss.union.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.galvera.Galvera.R;
import com.ss.union.SsUnionTests;
import com.ss.union.sdk.IdRegistry;
import com.ss.union.sdk.article.base.SdkAppData;
import com.ss.union.sdk.article.settings.AppSettingsFetcher;
import com.ss.union.sdk.common.AppContextHolder;
import com.ss.union.standin.SdkServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SsGameApiTest {
    private SdkServer server;

    @After
    public void tearDown() {
        server.stop();
        SsUnionTests.reset();
    }

    @Test
    public void initFromTheStartLoadsFetchesAppliesAndSavesTheSettings() throws Exception {
        server = new SdkServer();
        // The settings include an empty string inside intercept_urls; the later check expects the
        // array saved as its JSON text with that empty entry kept.
        server.putSettings("{\"max_notify_count\":7,\"intercept_urls\":[\"a\",\"\"],\"send_install_apps_interval\":3600}");
        // Points the fetcher's static URL at the local server; SsUnionTests.reset() in tearDown
        // sets it back to null.
        AppSettingsFetcher.settingsUrl = server.settingsUrl();
        final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("game_app_setting", 0);
        // Stored before init because the server never sends night_mode_toggled, so the later
        // checks show this value is loaded from preferences and survives the save of the fetched
        // settings.
        prefs.edit().putBoolean("night_mode_toggled", true).commit();

        // As the Hippo SDK's SSGame does, from the game's activity.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SsGameApi.init(game, "1234", "client-key", "5678");
        assertEquals(R.string.news_sdk_name, IdRegistry.getId("sdk_name"));
        assertEquals(R.string.news_bind_prompt2, IdRegistry.getId("bind_prompt2"));
        // An unknown name gives 0 rather than an exception.
        assertEquals(0, IdRegistry.getId("no_such_name"));

        // The next activity loads the saved settings and fetches the new ones.
        Robolectric.buildActivity(Activity.class).setup();
        // waitFor polls up to 200 times, 25 ms apart (about 5 s), idling the main looper each
        // time, until the fetched max_notify_count of 7 has been written.
        SsUnionTests.waitFor(() -> prefs.getInt("max_notify_count", 0) == 7);
        SdkAppData appData = SdkAppData.getInstance();
        assertTrue(appData.isNightModeToggled());
        assertEquals(3600, appData.getSendInstallAppsInterval());
        assertEquals("[\"a\",\"\"]", prefs.getString("intercept_urls", null));
        assertTrue(prefs.getBoolean("night_mode_toggled", false));

        // A new SdkAppData has only what was saved to read, so its matching values show the
        // fetched settings were written to preferences.
        SdkAppData reloaded = new SdkAppData(new AppContextHolder(game));
        reloaded.onActivityCreated(game);
        assertEquals(3600, reloaded.getSendInstallAppsInterval());
        assertTrue(reloaded.isNightModeToggled());
    }
}
