/*
 * Checks Config lookups and WebAppSettings. Config keys resolve to URLs that depend on the static
 * environment, screen sizes depend on the measured screen diagonal and the density, and
 * buildWebAppSettings gathers app, device and theme facts into one JSON object. Static settings
 * that a test changes are put back in finally blocks.
 */
package com.galvera.Galvera.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvera.Galvera.GalveraTestSupport;
import com.galvera.Galvera.communication.ActivityTracker;
import com.galvera.Galvera.device.DeviceId;
import com.galvera.Galvera.device.DeviceInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	@Test
	public void valuesFollowTheEnvironmentAndSizesTheScreen() {
		Activity host = GalveraTestSupport.host();
		assertEquals("https://api.videoshare.example/", Config.getConfigValue("kGalveraAPIURLKey"));
		// Unknown keys give null rather than an error.
		assertNull(Config.getConfigValue("kNoSuchKey"));
		WebAppSettings.environment = WebAppSettings.Environment.DEV;
		try {
			assertTrue(WebAppSettings.isDevEnvironment());
			assertEquals("https://videoshare.example/", Config.getConfigValue("kGalveraAppAPIURLKey"));
		} finally {
			// The environment is static, so production is restored even if an assertion fails.
			WebAppSettings.environment = WebAppSettings.Environment.PRODUCTION;
		}

		// Medium screens (over 3.7 and under 5 inches) have their own sizes; the others use the defaults
		double inches = DeviceInfo.getScreenSizeInches();
		int topBarButton = Config.getSizeForScreen(2001);
		// Size key 2001 gives 28 dp on medium screens and 38 dp on all others.
		assertEquals(inches > 3.7 && inches < 5.0 ? 28 : 38, topBarButton);
		float density = host.getResources().getDisplayMetrics().density;
		// Pixels are dp times density, truncated; at density 1.5, 38 dp would give 57 px.
		assertEquals((int) (topBarButton * density), Config.getSizeForScreenPx(2001));
		assertEquals((int) (45 * density), Config.dpToPx(45));
	}

	@Test
	public void webAppSettingsDescribeTheAppAndDevice() throws Exception {
		Activity host = GalveraTestSupport.host();
		ActivityTracker.setListener(null);
		// Readiness follows whether ActivityTracker has a listener.
		assertFalse(WebAppSettings.isReady());
		ActivityTracker.setListener(new GalveraTestSupport.Heard());
		assertTrue(WebAppSettings.isReady());
		assertFalse(WebAppSettings.isGalveraView());
		ClientCredentials.clientId = "game-client";

		JSONObject settings = WebAppSettings.buildWebAppSettings();
		assertEquals("android", settings.getString("platform"));
		assertEquals(DeviceInfo.getDeviceModel() + ";" + DeviceInfo.getScreenLayout(), settings.getString("deviceType"));
		assertEquals(DeviceId.getDeviceId(), settings.getString("deviceId"));
		assertEquals("game-client", settings.getString("clientId"));
		assertEquals(host.getPackageName(), settings.getString("packageName"));
		assertTrue(settings.getBoolean("hasFacebookSDK"));
		// The theme is nested as a JSON string, so it is parsed a second time.
		assertEquals("#283646", new JSONObject(settings.getString("theme")).getString("@brand-core"));
		assertEquals(Config.dpToPx(45), settings.getInt("nativeTopBarHeightPortrait"));
	}
}
