/*
 * Drives sign-in against the VideoService test server. startAuth() calls AccountManager.startAuth
 * with a listener that records sessions or error messages into heard, then builds OAuthActivity
 * from the intent that call started. Tests act on the screen's web view through its WebViewClient
 * or its "auth" JavaScript interface. They use redirectOf to post the real sign-in form to the
 * server. Afterwards they check what the listener heard, the saved preferences and whether the
 * screen finishes. setUp must register the client and add the user before any startAuth call.
 */
package com.galvera.Galvera.view.auth;

import static com.galvera.Galvera.GalveraTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galvera.Galvera.GalveraTestSupport;
import com.galvera.Galvera.R;
import com.galvera.Galvera.account.AccountManager;
import com.galvera.Galvera.account.LoginListener;
import com.galvera.Galvera.account.Session;
import com.galvera.Galvera.communication.JsBridge;
import com.galvera.Galvera.view.GalveraScreen;
import com.galvera.Galvera.view.GalveraWebView;
import com.galvera.videoservice.VideoService;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OAuthActivityTest {
	private VideoService server;
	private Activity host;
	private OAuthActivity screen;
	private GalveraWebView webView;
	/**
	 * Kept across startAuth calls within one test, so entries accumulate and later cases check by
	 * count and index.
	 */
	private final List<Object> heard = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		server = GalveraTestSupport.server();
		host = GalveraTestSupport.host();
		GalveraTestSupport.registerClient(server);
		// The user must exist on the server before the form posts these credentials.
		server.addUser("ann", "secret-pw", "device-of-ann");
	}

	/** AccountManager.startAuth, and the sign-in screen it asks for. */
	private void startAuth() throws Exception {
		AccountManager.startAuth(new LoginListener() {
			@Override
			public boolean onLogin(Session session) {
				heard.add(session);
				return true;
			}

			@Override
			public boolean onError(Exception e) {
				heard.add(e.getMessage());
				return true;
			}
		});
		Intent intent = shadowOf(host).getNextStartedActivity();
		// The client secret registered for the test client has to travel to the sign-in screen in
		// its intent.
		assertEquals("game-secret", intent.getStringExtra("client_secret"));
		screen = Robolectric.buildActivity(OAuthActivity.class, intent).setup().get();
		webView = (GalveraWebView) screen.findViewById(R.id.galveraAuthWebView);
		await(() -> true);
	}

	private WebViewClient client() {
		return shadowOf(webView).getWebViewClient();
	}

	/** Where the service sends the browser after the request: the Location of its redirect. */
	static String redirectOf(String url, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the response code is the 302 itself and its Location
		// header can be read.
		connection.setInstanceFollowRedirects(false);
		// With a form the request becomes a urlencoded POST; with null it stays a GET.
		if (form != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.getOutputStream().write(form.getBytes("UTF-8"));
		}
		// Any other status fails here instead of returning a null Location.
		assertEquals(302, connection.getResponseCode());
		return connection.getHeaderField("Location");
	}

	@Test
	public void signInOnTheAuthPageGivesASavedSessionWithTheTokensScopes() throws Exception {
		startAuth();
		Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
		// clearQuery strips the parameters so the page address can be compared on its own, with
		// each parameter checked below.
		assertEquals("https://m.videoshare.example/newconnect", page.buildUpon().clearQuery().build().toString());
		assertEquals("code", page.getQueryParameter("response_type"));
		assertEquals("game-client", page.getQueryParameter("client_id"));
		assertEquals("x-game://signed-in", page.getQueryParameter("redirect_uri"));
		assertEquals("html", page.getQueryParameter("epkey"));

		// The page's form, as the user sends it.
		String redirect = redirectOf("https://m.videoshare.example/newconnect", "client_id=game-client&redirect_uri="
				+ URLEncoder.encode("x-game://signed-in", "UTF-8") + "&username=ann&password=secret-pw");
		// The redirect is the assertion message, so a wrong redirect shows in the failure.
		assertTrue(redirect, redirect.startsWith("x-game://signed-in?code="));
		// True means the client takes the code redirect itself instead of letting the web view
		// load it.
		assertTrue(client().shouldOverrideUrlLoading(webView, redirect));
		// Exchanging the code and fetching the profile finish later, so the test waits for the
		// listener.
		await(() -> !heard.isEmpty());

		Session session = (Session) heard.get(0);
		assertTrue(AccountManager.isLoggedIn());
		assertEquals("ann", session.user.toJson().getString("username"));
		assertEquals("[\"basic\",\"upload\"]", session.toJson().getJSONArray("scopes").toString());
		// The code must have been exchanged for a token and the profile fetched before the session
		// was reported.
		assertTrue(server.log.contains("POST /apiv2/auth/oauth/access_token"));
		assertTrue(server.log.contains("GET /me"));
		assertTrue(screen.isFinishing());
		// The session is persisted as JSON under the key data in the preferences file
		// EpAccountPrefsFile.
		String saved = host.getSharedPreferences("EpAccountPrefsFile", Context.MODE_PRIVATE).getString("data", "");
		assertEquals(session.accessToken, new org.json.JSONObject(saved).getString("access_token"));
	}

	@Test
	public void pageBridgeChangesTheTopBarAndItsButtonsCancel() throws Exception {
		startAuth();
		TextView title = (TextView) screen.findViewById(R.id.galveraTopBarTitle);
		View back = screen.findViewById(R.id.galveraTopBarBackButton);
		TextView close = (TextView) screen.findViewById(R.id.galveraTopBarActionButton);
		// Defaults before the page sends anything: title Galvera, a Close action and no back
		// button.
		assertEquals("Galvera", title.getText().toString());
		assertEquals("Close", close.getText().toString());
		assertEquals(View.GONE, back.getVisibility());

		JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("auth");
		bridge.setTitle("Sign in");
		await(() -> "Sign in".equals(title.getText().toString()));
		// With custom back behaviour off, back belongs to the screen, which the click below relies
		// on.
		bridge.setTopBarOptions("{\"title\":\"Terms\",\"show_back_button\":true,\"custom_back_button_behaviour\":false}");
		await(() -> "Terms".equals(title.getText().toString()) && back.getVisibility() == View.VISIBLE);
		// Options the page sends incomplete keep what was read before the missing key.
		bridge.setTopBarOptions("{\"title\":\"Half\"}");
		await(() -> "Half".equals(title.getText().toString()) && back.getVisibility() == View.VISIBLE);

		// Back cancels sign-in, which the listener hears through onError as "Auth canceled".
		back.performClick();
		await(() -> !heard.isEmpty());
		assertEquals("Auth canceled", heard.get(0));
		assertTrue(screen.isFinishing());

		// Each cancel path needs a fresh screen; heard keeps growing, hence the size checks of 2
		// and 3.
		startAuth();
		screen.findViewById(R.id.galveraTopBarActionButton).performClick();
		await(() -> heard.size() == 2);
		assertEquals("Auth canceled", heard.get(1));

		startAuth();
		((JsBridge) shadowOf(webView).getJavascriptInterface("auth")).close();
		await(() -> heard.size() == 3);
		assertEquals("Auth canceled", heard.get(2));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void redirectWithoutOrWithARefusedCodeFailsAndLegalPagesOpenInAGalveraScreen() throws Exception {
		startAuth();
		// A page inside the sign-in flow returns false and loads in the web view as usual.
		assertFalse(client().shouldOverrideUrlLoading(webView, "https://m.videoshare.example/newconnect?step=2"));
		// A legal page is not loaded here but handed to a new GalveraScreen in the galvera_url
		// extra, without calling the listener.
		assertTrue(client().shouldOverrideUrlLoading(webView, "https://videoshare.example/privacy-policy"));
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(GalveraScreen.class.getName(), page.getComponent().getClassName());
		assertEquals("https://videoshare.example/privacy-policy", page.getStringExtra("galvera_url"));
		assertTrue(heard.isEmpty());

		// A redirect carrying an error and no code fails sign-in.
		assertTrue(client().shouldOverrideUrlLoading(webView, "x-game://signed-in?error=access_denied"));
		await(() -> !heard.isEmpty());
		assertEquals("Auth failed, invalid clientId/secret/redirectUri?", heard.get(0));

		startAuth();
		// A code the server refuses fails with the same message as a missing one.
		assertTrue(client().shouldOverrideUrlLoading(webView, "x-game://signed-in?code=forged"));
		await(() -> heard.size() == 2);
		assertEquals("Auth failed, invalid clientId/secret/redirectUri?", heard.get(1));
		// No session is kept after a failed exchange.
		assertNull(AccountManager.getSession());
	}
}
