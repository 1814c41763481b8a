/*
 * Exercises the Facebook login and permission flow end to end on Robolectric. Each static call to
 * FacebookSupport starts its own screen activity, which the test then builds and runs by hand. The
 * SDK's answers land in the shared heard list through the callbacks: a successful login adds three
 * entries and a failed one adds a single entry, so each await counts entries to know that a
 * callback has arrived. The test service from GalveraTestSupport supplies the remote flag that
 * fetchSdkEnabled reads.
 */
package com.galvera.Galvera.communication.facebook;

import static com.galvera.Galvera.GalveraTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.galvera.Galvera.GalveraTestSupport;
import com.galvera.videoservice.VideoService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FacebookSupportTest {
	/**
	 * Test service from setUp; its game map feeds the SDK-enabled flag in the last test.
	 */
	private VideoService server;
	/**
	 * Everything the callbacks report, in arrival order; the tests index into it, so its size
	 * tells which answers have come.
	 */
	private final List<Object> heard = new ArrayList<Object>();

	private final LoginCallback login = new LoginCallback() {
		public void onLoginSuccess(LoginProvider provider, String accessToken, long expiresAt, String permissions) {
			// One success is three entries: "provider permissions", then the access token, then
			// the expiry time as a Long.
			heard.addAll(Arrays.asList(provider + " " + permissions, accessToken, expiresAt));
		}

		public void onLoginError(LoginProvider provider, Exception ex) {
			heard.add(provider + " " + ex.getMessage());
		}
	};

	@Before
	public void setUp() throws Exception {
		server = GalveraTestSupport.server();
		GalveraTestSupport.host();
	}

	/** The Facebook screen that was asked for, run. */
	private FacebookSupport runScreen() {
		// Takes the activity intent that FacebookSupport started and fails unless it targets
		// FacebookSupport itself, then creates, starts and resumes that screen with the same
		// intent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FacebookSupport.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(FacebookSupport.class, intent).setup().get();
	}

	@Test
	public void loginAndExtraPermissionsGoThroughTheSdk() throws Exception {
		assertTrue(FacebookSupport.isFacebookSdkAvailable());
		FacebookSupport.login(login);
		FacebookSupport screen = runScreen();
		await(() -> heard.size() == 3);
		assertEquals("FACEBOOK public_profile", heard.get(0));
		// The expiry is an absolute time in milliseconds, so it must lie in the future.
		assertTrue((Long) heard.get(2) > System.currentTimeMillis());
		// The screen finishes itself once the SDK has answered.
		assertTrue(screen.isFinishing());

		// Reuses the token from the login (entry 1) to ask for one more permission; the answer
		// becomes a fourth entry.
		FacebookSupport.requestPermissions((String) heard.get(1), new String[] { "publish_actions" }, new FacebookSupport.PermissionsCallback() {
			public void onSuccess(List<String> permissions) {
				heard.add(permissions);
			}

			public void onError(Exception exception) {
				heard.add(exception);
			}
		});
		runScreen();
		await(() -> heard.size() == 4);
		assertEquals("[publish_actions]", heard.get(3).toString());
	}

	@Test
	public void theAppsGlobalSessionTakesTheLoginScreensAnswerAndOneNotOpenRefusesPermissions() throws Exception {
		// An active session that is built but never opened serves as the app's own global session.
		Session.setActiveSession(new Session.Builder(RuntimeEnvironment.getApplication()).build());
		try {
			FacebookSupport.login(login);
			FacebookSupport screen = runScreen();
			await(() -> heard.size() == 3);
			// Forwards a result to the screen as the system would when another activity returns,
			// with no data in the intent.
			screen.onActivityResult(64206, Activity.RESULT_OK, new Intent());

			// A session not open yet cannot be given more permissions.
			Session.setActiveSession(new Session.Builder(RuntimeEnvironment.getApplication()).build());
			FacebookSupport.requestPermissions("token", new String[] { "publish_actions" }, new FacebookSupport.PermissionsCallback() {
				public void onSuccess(List<String> permissions) {
					heard.add(permissions);
				}

				public void onError(Exception exception) {
					heard.add(exception.getMessage());
				}
			});
			runScreen();
			await(() -> heard.size() == 4);
			assertEquals("Could not request permissions", heard.get(3));
		} finally {
			// The active session is static, so it is cleared even when an assertion fails, which
			// keeps it from leaking into other tests.
			Session.setActiveSession(null);
		}
	}

	@Test
	public void cancelledLoginIsAnErrorAndTheSdkFlagComesFromTheService() throws Exception {
		// Makes the SDK report the login as cancelled, which the callback sees as an error with
		// the message "User cancelled".
		Session.userCancels = true;
		FacebookSupport.login(login);
		runScreen();
		await(() -> heard.size() == 1);
		assertEquals("FACEBOOK User cancelled", heard.get(0));

		SdkEnabledCallback flag = new SdkEnabledCallback() {
			public void onResult(boolean enabled) {
				heard.add(enabled);
			}
		};
		FacebookSupport.fetchSdkEnabled(flag);
		// The first fetch runs before the service holds any facebook_sdk_enabled value, and it
		// reports false.
		await(() -> heard.size() == 2);
		server.game.put("facebook_sdk_enabled", true);
		FacebookSupport.fetchSdkEnabled(flag);
		await(() -> heard.size() == 3);
		assertEquals("[false, true]", heard.subList(1, 3).toString());
	}
}
