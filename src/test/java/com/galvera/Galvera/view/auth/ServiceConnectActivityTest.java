/*
 * Tests connecting a signed-in user to another service through AccountManager.connectService.
 * connect() records "connected" or the error message into heard. It waits until either the
 * callback has answered or a ServiceConnectActivity has been requested. openScreen() builds that
 * activity from the requested intent. The screen's web view loads the authorize URL from the
 * service's answer, and a redirect to the connection URI with success=1 or 0 ends the flow. A
 * service already connected answers at once with no screen.
 */
package com.galvera.Galvera.view.auth;

import static com.galvera.Galvera.GalveraTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebViewClient;

import com.galvera.Galvera.GalveraTestSupport;
import com.galvera.Galvera.R;
import com.galvera.Galvera.account.AccountManager;
import com.galvera.Galvera.account.ConnectCallback;
import com.galvera.Galvera.view.GalveraWebView;
import com.galvera.videoservice.VideoService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ServiceConnectActivityTest {
	private VideoService server;
	private Activity host;
	private VideoService.User user;
	private ServiceConnectActivity screen;
	private GalveraWebView webView;
	private final List<String> heard = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = GalveraTestSupport.server();
		host = GalveraTestSupport.host();
		// The returned server-side user is kept so its connections list can be checked after
		// success.
		user = GalveraTestSupport.signIn(server);
	}

	private void connect(String service) throws Exception {
		AccountManager.connectService(service, new ConnectCallback() {
			@Override
			public void onConnected() {
				heard.add("connected");
			}

			@Override
			public void onError(Exception e) {
				heard.add(e.getMessage());
			}
		});
		int before = heard.size();
		// Waits for either outcome: an answer to the callback, or a connect screen having been
		// started.
		await(() -> heard.size() > before || shadowOf(host).peekNextStartedActivity() != null);
	}

	/** The connect screen that connectService asked for, once the service has answered its POST. */
	private void openScreen() throws Exception {
		Intent intent = shadowOf(host).getNextStartedActivity();
		// Every redirect the tests feed in targets this redirect URI.
		assertEquals("x-galvera://connection", intent.getStringExtra("redirect_uri"));
		screen = Robolectric.buildActivity(ServiceConnectActivity.class, intent).setup().get();
		webView = (GalveraWebView) screen.findViewById(R.id.galveraAuthWebView);
	}

	private WebViewClient client() {
		return shadowOf(webView).getWebViewClient();
	}

	@Test
	public void connectingAServiceFollowsTheAuthorizePageToSuccess() throws Exception {
		connect("twitter");
		openScreen();
		// The authorize page loads only after the service has answered, so the test waits for a
		// loaded URL.
		await(() -> shadowOf(webView).getLastLoadedUrl() != null);
		String authorize = shadowOf(webView).getLastLoadedUrl();
		assertTrue(authorize, authorize.startsWith("https://m.videoshare.example/connect/twitter?ticket="));

		// Opened without a form, the authorize page redirects straight to success=1.
		String redirect = OAuthActivityTest.redirectOf(authorize, null);
		assertEquals("x-galvera://connection?success=1", redirect);
		assertTrue(client().shouldOverrideUrlLoading(webView, redirect));
		await(() -> !heard.isEmpty());
		assertEquals("connected", heard.get(0));
		// The server now lists the service among the user's connections.
		assertEquals("[twitter]", user.connections.toString());
		assertTrue(screen.isFinishing());

		// Connected already: no screen.
		connect("twitter");
		assertEquals("connected", heard.get(1));
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void refusedCancelledOrFailedConnectionsReportErrors() throws Exception {
		connect("twitter");
		openScreen();
		await(() -> shadowOf(webView).getLastLoadedUrl() != null);
		// success=0 is reported as the same auth failure as a bad client.
		assertTrue(client().shouldOverrideUrlLoading(webView, "x-galvera://connection?success=0"));
		await(() -> !heard.isEmpty());
		assertEquals("Auth failed, invalid clientId/secret/redirectUri?", heard.get(0));

		connect("twitter");
		openScreen();
		// The top bar's back button cancels the connection.
		screen.findViewById(R.id.galveraTopBarBackButton).performClick();
		await(() -> heard.size() == 2);
		assertEquals("Auth canceled", heard.get(1));

		// Back, which the page leaves to the screen, with no page history.
		connect("twitter");
		openScreen();
		// Back first asks the page by evaluating JavaScript; the callback is answered with the
		// JSON string "true", after which the screen cancels.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"true\"");
		await(() -> heard.size() == 3);
		assertEquals("Auth canceled", heard.get(2));

		// Cancelled and destroyed before the service answers: the late answer is dropped.
		connect("twitter");
		// Kept as a controller so the screen can be destroyed after it has been cancelled.
		ActivityController<ServiceConnectActivity> closed = Robolectric.buildActivity(ServiceConnectActivity.class, shadowOf(host).getNextStartedActivity()).setup();
		closed.get().findViewById(R.id.galveraTopBarBackButton).performClick();
		closed.destroy();
		// A late answer is fed straight into a ServiceConnectCallback for the destroyed screen;
		// the only new report must still be the cancel.
		new ServiceConnectCallback(closed.get()).onSuccess(new JSONObject().put("authorize_url", "https://m.videoshare.example/connect/twitter"));
		await(() -> heard.size() == 4);
		assertEquals("Auth canceled", heard.get(3));

		// The service no longer knows the token: the POST fails and the screen ends.
		connect("twitter");
		// Reset after connect() has requested the screen but before it is built, so the service no
		// longer knows the token when the screen's POST is answered.
		server.reset();
		openScreen();
		await(() -> heard.size() == 5);
		assertEquals("Auth failed, invalid clientId/secret/redirectUri?", heard.get(4));
		assertTrue(screen.isFinishing());
		// No authorize page is loaded after the failure.
		assertNull(shadowOf(webView).getLastLoadedUrl());
	}
}
