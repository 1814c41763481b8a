/*
 * Covers the static helpers in the device package: DeviceId's cached ids, DeviceLog's tagged and
 * switchable output, and DeviceInfo's readings of packages, build tags, connectivity, screen size
 * and system settings. Robolectric shadows supply each system value, so every test sets what it
 * reads before it asserts.
 */
package com.galvera.Galvera.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galvera.Galvera.GalveraTestSupport;
import com.galvera.Galvera.communication.ActivityTracker;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	@Test
	public void idsAreTheAndroidIdAndItsHash() {
		// Asked before any activity is tracked, as at the start of a process: nothing is kept yet.
		ReflectionHelpers.setStaticField(DeviceId.class, "deviceId", null);
		// Both ids are cached in static fields, so they are cleared to force a fresh read.
		ReflectionHelpers.setStaticField(DeviceId.class, "androidId", null);
		ActivityTracker.setActivity(null);
		// With both caches empty and no tracked activity, the id falls back to "unknown".
		assertEquals("unknown", DeviceId.getDeviceId());
		Activity host = GalveraTestSupport.host();
		assertEquals("5f3a9c0d2e7b4a61", Settings.Secure.getString(host.getContentResolver(), Settings.Secure.ANDROID_ID));
		assertEquals("5f3a9c0d2e7b4a61", DeviceId.getAndroidId());
		// The device id is a value derived from the Android id, not the id itself.
		assertEquals("97c4d016635aa547b750b56034c473b66841c2db", DeviceId.getDeviceId());
		assertEquals("unknown", DeviceId.getPlaceholderId());
	}

	@Test
	public void logLinesNameTheCallerAndFollowTheSwitches() {
		ShadowLog.clear();
		DeviceLog.info("recording started");
		// An empty message is replaced by a warning text.
		DeviceLog.warning("");
		DeviceLog.infoEnabled = false;
		DeviceLog.info("dropped");
		DeviceLog.infoEnabled = true;
		// The master switch drops every level, errors included.
		DeviceLog.enabled = false;
		DeviceLog.error("dropped");
		DeviceLog.enabled = true;

		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Galvera");
		assertEquals(2, logs.size());
		assertEquals(Log.INFO, logs.get(0).type);
		// Each line starts with the caller's class, method and line number, then "::" and the
		// message.
		assertTrue(logs.get(0).msg, logs.get(0).msg.matches("com\\.galvera\\.Galvera\\.device\\.DeviceTest\\.logLinesNameTheCallerAndFollowTheSwitches\\(\\) \\(line:\\d+\\) :: recording started"));
		assertEquals(Log.WARN, logs.get(1).type);
		assertTrue(logs.get(1).msg.endsWith(":: DO NOT USE EMPTY MESSAGES, use GalveraDeviceLog.entered() instead"));
	}

	@Test
	public void deviceFactsFollowTheSystem() {
		Activity host = GalveraTestSupport.host();
		assertTrue(DeviceInfo.isPackageInstalled(host.getPackageName()));
		assertFalse(DeviceInfo.isPackageInstalled("com.example.not.installed"));
		ShadowBuild.setTags("release-keys");
		assertFalse(DeviceInfo.isRooted());
		ShadowBuild.setTags("test-keys");
		// Build tags of test-keys count as rooted.
		assertTrue(DeviceInfo.isRooted());

		ConnectivityManager connectivity = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi counts as fast as well as connected.
		assertEquals("wifi fast wifi-connected", network(connectivity, ConnectivityManager.TYPE_WIFI, 0));
		assertEquals("mobile fast", network(connectivity, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
		// EDGE is a slow mobile type, so only the type name is left.
		assertEquals("mobile", network(connectivity, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
		assertEquals("none", network(connectivity, -1, 0));

		// Robolectric's 320 x 470 px screen at 160 dpi has a diagonal of 3.55 inches.
		assertEquals(3.55, DeviceInfo.getScreenSizeInches(), 0.01);
		assertFalse(DeviceInfo.showDoNotKeepActivitiesWarning());
		// With the do-not-keep-activities setting on, the warning is shown.
		Settings.Global.putInt(host.getContentResolver(), "always_finish_activities", 1);
		assertTrue(DeviceInfo.showDoNotKeepActivitiesWarning());
	}

	/** What DeviceInfo says of an active network of this type (none for -1). */
	private static String network(ConnectivityManager connectivity, int type, int subType) {
		// A negative type means no active network at all.
		shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED));
		return DeviceInfo.getNetworkType() + (DeviceInfo.isOnFastMobileNetwork() ? " fast" : "") + (DeviceInfo.isWifiConnected() ? " wifi-connected" : "");
	}
}
