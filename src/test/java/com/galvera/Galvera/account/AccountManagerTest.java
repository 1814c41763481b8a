/*
 * Robolectric tests of AccountManager against a local VideoService. They cover device sign-in that
 * creates the account when allowed, verification reset, saving, restoring and ending a session,
 * failure with a wrong client secret, and connecting an outside service. recorder() notes every
 * login callback in heard, so the tests wait on its size to know an asynchronous call has
 * finished.
 */
package com.galvera.Galvera.account;

import static com.galvera.Galvera.GalveraTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.galvera.Galvera.GalveraTestSupport;
import com.galvera.Galvera.config.ClientCredentials;
import com.galvera.Galvera.util.UserProfile;
import com.galvera.Galvera.device.DeviceId;
import com.galvera.videoservice.VideoService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
	private VideoService server;
	private final List<Object> heard = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		server = GalveraTestSupport.server();
		GalveraTestSupport.host();
		// Valid client credentials are set for every test; one test later overrides the secret.
		GalveraTestSupport.registerClient(server);
	}

	/** Records what it hears: the session, "no session", or the error. */
	private LoginListener recorder() {
		return new LoginListener() {
			@Override
			public boolean onLogin(Session session) {
				heard.add(session == null ? "no session" : session);
				return true;
			}

			@Override
			public boolean onError(Exception e) {
				heard.add(e);
				return true;
			}
		};
	}

	@Test
	public void deviceAccountIsCreatedSignedInAndVerificationReset() throws Exception {
		// Passing true lets sign-in create the device account when the service has none.
		AccountManager.requireLogin(true, recorder());
		await(() -> !heard.isEmpty());

		VideoService.User user = server.findUser(DeviceId.getAndroidId());
		Session session = (Session) heard.get(0);
		assertSame(session, AccountManager.getSession());
		assertEquals(user.id, session.user.toJson().getInt("id"));
		// POST /users comes between the two GET /verified calls, so the account is created only
		// after the first check, before the token and profile requests.
		assertEquals(Arrays.asList("GET /verified", "POST /users", "GET /verified", "POST /apiv2/auth/oauth/access_token", "GET /me"), server.log);
		// The granted scopes are the registered client's "basic,upload", as a JSON array.
		assertEquals("[\"basic\",\"upload\"]", session.toJson().getJSONArray("scopes").toString());

		user.verified = true;
		AccountManager.requestVerification();
		AccountManager.resetVerification();
		// The two verification calls add two requests to the five above, so a log of 7 entries
		// means both have reached the server.
		await(() -> server.log.size() == 7);
		assertTrue(server.log.contains("GET /connect/verify/reset"));
		// The reset clears the verified flag that was set just before it.
		assertFalse(user.verified);
	}

	@Test
	public void savedSessionComesBackAfterRestartAndLogoutEndsIt() throws Exception {
		Session session = new Session(new UserProfile(new JSONObject().put("id", 7).put("username", "ann")), "tok-1",
				new ArrayList<String>(Arrays.asList("basic", "upload")));
		AccountManager.addLoginListener(recorder());
		AccountManager.setSession(session);
		// setSession tells a login listener added before it, passing that same session.
		assertEquals(Arrays.asList((Object) session), heard);
		assertTrue(AccountManager.isLoggedIn());

		AccountManager.session = null; // a restart loses what is in memory
		// load reads the saved session back from storage.
		AccountManager.load();
		assertEquals(session.toJson().toString(), AccountManager.getSession().toJson().toString());

		CookieManager.getInstance().setCookie("https://videoshare.example", "sid=1");
		final List<Session> ended = new ArrayList<Session>();
		AccountManager.addLogoutListener(s -> ended.add(s));
		AccountManager.logout();
		assertFalse(AccountManager.isLoggedIn());
		// The logout listener gets the ended session, still holding its token.
		assertEquals("tok-1", ended.get(0).accessToken);
		// The cookie set before logout is gone after it.
		assertFalse(CookieManager.getInstance().hasCookies());
		AccountManager.load();
		// load finds nothing after logout, so logout also removed the saved session.
		assertNull(AccountManager.getSession());
	}

	@Test
	public void deviceSignInStopsWithoutCreateAndFailsForAWrongClient() throws Exception {
		AccountManager.requireLogin(false, recorder());
		await(() -> heard.size() == 1);
		// With create set to false and no device account, the listener gets a null session and no
		// user is made.
		assertEquals("no session", heard.get(0));
		assertNull(server.findUser(DeviceId.getAndroidId()));

		server.addUser("player1", "device-token", DeviceId.getAndroidId());
		ClientCredentials.clientSecret = "not-the-secret";
		AccountManager.requireLogin(false, recorder());
		await(() -> heard.size() == 2);
		// Once a device user exists, a wrong client secret makes sign-in fail with an HTTP 401
		// error sent to onError, and the device stays logged out.
		assertTrue(((Exception) heard.get(1)).getMessage().startsWith("HTTP 401"));
		assertFalse(AccountManager.isLoggedIn());
	}

	@Test
	public void connectServiceAnswersFromTheServiceListOrFails() throws Exception {
		GalveraTestSupport.signIn(server).connections.add("twitter");
		final List<Object> results = new ArrayList<Object>();
		ConnectCallback callback = new ConnectCallback() {
			public void onConnected() {
				results.add("connected");
			}

			public void onError(Exception e) {
				results.add(e.getMessage());
			}
		};
		// "Twitter" matches the listed "twitter", so the match does not depend on case.
		AccountManager.connectService("Twitter", callback);
		await(() -> results.size() == 1);
		assertEquals("connected", results.get(0));

		AccountManager.getSession().accessToken = "revoked";
		AccountManager.connectService("twitter", callback);
		await(() -> results.size() == 2);
		// After the service refuses the token, the same call ends in an HTTP 401 error.
		assertTrue(results.get(1).toString().startsWith("HTTP 401"));
	}
}
