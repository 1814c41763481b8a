/*
 * Keeps the app's single signed-in session in a static field, saves it as JSON in private shared
 * preferences, and tells registered login and logout listeners about changes. A session comes from
 * one of two paths. The first launches the sign-in screen and then fetches /me with the returned
 * access token. The second silently looks up the device's Android id on the app API and, when the
 * id is found but unverified, exchanges the returned token for an access token through a password
 * grant. Both paths end in setSession, and listeners that return true from a callback are dropped
 * after it.
 */
package com.galvera.Galvera.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.CookieManager;

import com.galvera.Galvera.communication.ActivityResultListener;
import com.galvera.Galvera.communication.ActivityTracker;
import com.galvera.Galvera.communication.http.ApiClient;
import com.galvera.Galvera.communication.http.ApiClient.HttpMethod;
import com.galvera.Galvera.communication.http.EmptyResponseHandler;
import com.galvera.Galvera.communication.http.ListResponseHandler;
import com.galvera.Galvera.communication.http.ObjectResponseHandler;
import com.galvera.Galvera.config.ClientCredentials;
import com.galvera.Galvera.config.Config;
import com.galvera.Galvera.device.DeviceId;
import com.galvera.Galvera.util.UserProfile;
import com.galvera.Galvera.view.ActivityLauncher;

import java.util.ArrayList;
import java.util.ListIterator;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountManager {

	/**
	 * Null means logged out. It is written by load, setSession, logout and the sign-in callbacks,
	 * and read by isLoggedIn and saveSession.
	 */
	static Session session;
	/**
	 * Listeners waiting for a login result; notifyLoginListeners removes each one whose callback
	 * returns true.
	 */
	private static ArrayList<LoginListener> loginListeners = new ArrayList<LoginListener>();
	private static ArrayList<LogoutListener> logoutListeners = new ArrayList<LogoutListener>();

	/**
	 * Restores the saved session at startup. A missing or empty entry leaves the session
	 * untouched, and unreadable JSON clears it without notifying anyone. A successful restore
	 * notifies login listeners with the restored session.
	 */
	public static void load() {
		SharedPreferences prefs = ActivityTracker.getContext().getSharedPreferences("EpAccountPrefsFile", Context.MODE_PRIVATE);

		String data = prefs.getString("data", "");

		if (data == null) {
			return;
		}

		if (data.length() == 0) {
			return;
		}

		try {
			JSONObject json = new JSONObject(data);
			session = new Session(json);
			notifyLoginListeners(null);
		} catch (JSONException e) {
			session = null;
			return;
		}
	}

	/**
	 * Listeners are notified before the session is saved. A null session is saved as an empty
	 * string, which load treats as no session.
	 */
	public static void setSession(Session s) {
		session = s;
		notifyLoginListeners(null);
		saveSession();
	}

	public static void addLoginListener(LoginListener listener) {
		loginListeners.add(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		logoutListeners.add(listener);
	}

	/**
	 * Checks /me/connections for an entry whose service matches case-insensitively, and opens the
	 * add-connection screen if none does. From that screen, result 2 reports connected, 0 and 1
	 * report errors, and any other code calls neither callback.
	 */
	public static void connectService(final String service, final ConnectCallback callback) {
		if (!isLoggedIn()) {
			// When logged out, sign-in runs first; on login the method calls itself again, now
			// taking the request path, and returns true so this listener is used once.
			startAuth(new LoginListener() {
				@Override
				public final boolean onLogin(Session session) {
					connectService(service, callback);
					return true;
				}

				@Override
				public final boolean onError(Exception e) {
					callback.onError(e);
					return true;
				}
			});
			return;
		}

		ApiClient.request(HttpMethod.GET, "/me/connections", (HttpEntity) null, new ListResponseHandler() {

			@Override
			public void onSuccess(Object response) {
				JSONArray con = (JSONArray) response;

				Boolean connected = false;

				for (int i = 0; i < con.length(); i++) {
					JSONObject json = con.optJSONObject(i);

					// Entries that are not objects or lack a service field are skipped rather than
					// reported.
					if (json != null && json.has("service")) {
						try {
							if (json.getString("service").equalsIgnoreCase(service)) {
								connected = true;
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				if (connected != false) {
					// Already connected
					callback.onConnected();
				} else {
					// Not connected
					Intent i = ActivityLauncher.createIntent(ActivityLauncher.AuthAction.ADD_CONNECTION);
					i.putExtra("service", service);

					i.putExtra("redirect_uri", "x-galvera://connection");

					ActivityLauncher.start(i, new ActivityResultListener() {

						// 0 = canceled, 1 = failed, 2 = completed
						@Override
						public void onActivityResult(int resultCode, Intent data, Bundle bundle) {
							switch (resultCode) {
							case 2:
								callback.onConnected();
								break;
							case 0:
								callback.onError(new Exception("Auth canceled"));
								break;
							case 1:
								callback.onError(new Exception("Auth failed, invalid clientId/secret/redirectUri?"));
								break;
							}
						}
					});
				}
			}

			@Override
			public void onProgress(long progress) {

			}

			@Override
			public void onError(Exception e) {
				callback.onError(e);
			}
		});
	}

	/**
	 * Silent login keyed on an identifier, which requireLogin passes as the Android id. If the id
	 * is neither verified nor found and create is set, a user is posted and the lookup repeats
	 * with create false. If it is found but not verified, the returned token is exchanged for an
	 * access token. Any other combination, e.g. found=true and verified=true, notifies listeners
	 * without an error and passes the current session, which may be null.
	 */
	private static void checkAccount(final String identifier, final boolean create) {
		String url = Config.getConfigValue("kGalveraAppAPIURLKey");
		url = ApiClient.appendPath(url, "verified");
		url = ApiClient.addQueryParameter(url, "identifier", identifier);
		ApiClient.request(HttpMethod.GET, url, (HttpEntity) null, new ObjectResponseHandler() {
			@Override
			public void onSuccess(Object response) {
				try {
					JSONObject json = (JSONObject) response;
					boolean verified = false;
					boolean found = false;

					// A missing key counts as false, so an empty object with create false falls
					// through to the final branch.
					verified = json.has("verified") && json.getBoolean("verified");
					found = json.has("found") && json.getBoolean("found");

					if (!verified && !found && create) {

						JSONObject body = new JSONObject();
						try {
							body.put("identifier", identifier);
						} catch (JSONException e) {

						}

						ApiClient.requestJson(HttpMethod.POST, "/users", body, new ObjectResponseHandler() {
							@Override
							public void onSuccess(Object response) {
								// Repeating with create false allows at most one account creation
								// per call; if the new user still reads as neither found nor
								// verified, the final branch runs.
								checkAccount(identifier, false);
							}

							@Override
							public void onProgress(long progress) {

							}

							@Override
							public void onError(Exception e) {
								notifyLoginListeners(e);
							}
						});
					} else if (found && !verified) {
						// The lookup's token field is sent as the password of the password grant,
						// with the identifier as username.
						String password = json.getString("token");
						JSONObject body = new JSONObject();
						try {
							body.put("grant_type", "password");
							body.put("username", identifier);
							body.put("password", password);
							body.put("client_id", ClientCredentials.clientId);
							body.put("client_secret", ClientCredentials.clientSecret);
						} catch (JSONException e) {

						}

						ApiClient.requestJson(HttpMethod.POST, Config.getConfigValue("kGalveraAccessTokenURLKey"), body, new ObjectResponseHandler() {

							@Override
							public void onSuccess(Object response) {

								try {
									String accessToken = ((JSONObject) response).getString("access_token");
									// The scope string is split on commas, so "read,write" becomes
									// [read, write]; a missing scope field throws and reaches the
									// catch below as an error for listeners.
									String[] scopes = ((JSONObject) response).getString("scope").split(",");

									ArrayList<String> scopeArray = new ArrayList<String>();
									for (String s : scopes) {
										scopeArray.add(s);
									}

									ApiClient.request(HttpMethod.GET, ApiClient.addQueryParameter("/me", "access_token", accessToken), (HttpEntity) null,
											new ObjectResponseHandler() {
												@Override
												public void onSuccess(Object response) {
													JSONObject json = (JSONObject) response;
													// The profile comes from /me, called with the new
													// token as a query parameter.
													session = new Session(new UserProfile(json), accessToken, scopeArray);
													setSession(session);
												}

												@Override
												public void onProgress(long progress) {

												}

												@Override
												public void onError(Exception e) {
													notifyLoginListeners(e);
												}
											});
								} catch (Exception e) {
									notifyLoginListeners(e);
								}

							}

							@Override
							public void onProgress(long progress) {

							}

							@Override
							public void onError(Exception e) {
								notifyLoginListeners(e);
							}
						});

					} else {
						notifyLoginListeners(null);
					}
				} catch (Exception e) {
					// Also catches a response that is not a JSONObject and a missing token field.
					notifyLoginListeners(e);
				}
			}

			@Override
			public void onProgress(long progress) {

			}

			@Override
			public void onError(Exception e) {
				notifyLoginListeners(e);
			}
		});
	}

	/**
	 * With an existing session, the listener is called directly and not registered. Otherwise it
	 * is registered and gets the result of the silent lookup on this device's Android id, with
	 * create deciding whether an unknown device gets an account.
	 */
	public static void requireLogin(boolean create, final LoginListener listener) {
		if (session != null) {
			listener.onLogin(session);
		} else {
			addLoginListener(listener);
			checkAccount(DeviceId.getAndroidId(), create);
		}
	}

	public static Session getSession() {
		return session;
	}

	public static void removeLoginListener(LoginListener listener) {
		loginListeners.remove(listener);
	}

	public static void removeLogoutListener(LogoutListener listener) {
		logoutListeners.remove(listener);
	}

	/**
	 * When e is non-null, each listener gets onError; otherwise each gets onLogin with the current
	 * session. Listeners returning true are removed, and those returning false stay for later
	 * notifications.
	 */
	private static void notifyLoginListeners(Exception e) {
		synchronized (loginListeners) {
			ListIterator<LoginListener> it = loginListeners.listIterator();
			while (it.hasNext()) {
				LoginListener listener = it.next();

				boolean remove;
				if (e != null) {
					remove = listener.onError(e) != false;
				} else {
					remove = listener.onLogin(session) != false;
				}
				if (remove) {
					it.remove();
				}
			}
		}
	}

	/**
	 * Hands the current session to the listener, or opens the sign-in screen
	 * and notifies the login listeners with its result.
	 */
	public static void startAuth(final LoginListener listener) {
		// Unlike requireLogin, this shows the sign-in screen, passing the client credentials and
		// redirect URI as extras; result code 2 carries the token JSON in the bundle under data.
		if (session != null) {
			listener.onLogin(session);
		} else {
			addLoginListener(listener);

			Intent i = ActivityLauncher.createIntent(ActivityLauncher.AuthAction.AUTH);
			i.putExtra("client_secret", ClientCredentials.clientSecret);
			i.putExtra("client_id", ClientCredentials.clientId);
			i.putExtra("redirect_uri", ClientCredentials.redirectUri);

			ActivityLauncher.start(i, new ActivityResultListener() {

				// 0 = canceled, 1 = failed, 2 = completed
				@Override
				public void onActivityResult(int resultCode, Intent data, Bundle bundle) {
					switch (resultCode) {
					case 2:
						// A null or malformed data string throws while being parsed, and the error
						// reaches listeners through the catch below.
						String accessTokenData = bundle.getString("data");
						try {
							JSONObject tokenJson = new JSONObject(accessTokenData);
							final String accessToken = tokenJson.getString("access_token");
							String[] scopes = tokenJson.getString("scope").split(",");

							ArrayList<String> scopeArray = new ArrayList<String>();
							for (String s : scopes) {
								scopeArray.add(s);
							}

							// The /me request follows the same steps as the silent path, so both
							// end in setSession.
							ApiClient.request(HttpMethod.GET, ApiClient.addQueryParameter("/me", "access_token", accessToken), (HttpEntity) null,
									new ObjectResponseHandler() {
										@Override
										public void onSuccess(Object response) {
											JSONObject json = (JSONObject) response;
											session = new Session(new UserProfile(json), accessToken, scopeArray);
											setSession(session);
										}

										@Override
										public void onProgress(long progress) {

										}

										@Override
										public void onError(Exception e) {
											notifyLoginListeners(e);
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
							notifyLoginListeners(e);
						}
						break;
					case 0:
						notifyLoginListeners(new Exception("Auth canceled"));
						break;
					case 1:
						notifyLoginListeners(new Exception("Auth failed, invalid clientId/secret/redirectUri?"));
						break;
					}
				}
			});
		}
	}

	public static boolean isLoggedIn() {
		return session != null;
	}

	/**
	 * Clears the session and its saved copy, removes all WebView cookies, then passes each logout
	 * listener the session that was active, which is null if nobody was logged in; listeners
	 * returning true are removed.
	 */
	public static void logout() {
		Session logoutSession = session;
		session = null;
		saveSession();
		CookieManager.getInstance().removeAllCookie();
		synchronized (logoutListeners) {
			ListIterator<LogoutListener> it = logoutListeners.listIterator();
			while (it.hasNext()) {
				boolean remove = it.next().onLogout(logoutSession) != false;
				if (remove) {
					it.remove();
				}
			}
		}
	}

	/**
	 * Asks the API to reset verification for this device's identifier; both success and failure
	 * are ignored.
	 */
	public static void resetVerification() {
		String url = Config.getConfigValue("kGalveraAppAPIURLKey");
		url = ApiClient.appendPath(url, "connect/verify/reset");
		url = ApiClient.addQueryParameter(url, "identifier", DeviceId.getAndroidId());

		ApiClient.request(HttpMethod.GET, url, (HttpEntity) null, new EmptyResponseHandler() {
			@Override
			public void onSuccess(Object response) {

			}

			@Override
			public void onProgress(long progress) {

			}

			@Override
			public void onError(Exception e) {

			}

		});
	}

	/**
	 * Sends the same verified lookup that checkAccount uses, but ignores the response, so no
	 * session state changes.
	 */
	public static void requestVerification() {
		String url = Config.getConfigValue("kGalveraAppAPIURLKey");
		url = ApiClient.appendPath(url, "verified");
		url = ApiClient.addQueryParameter(url, "identifier", DeviceId.getAndroidId());

		ApiClient.request(HttpMethod.GET, url, (HttpEntity) null, new ObjectResponseHandler() {
			@Override
			public void onSuccess(Object response) {

			}

			@Override
			public void onProgress(long progress) {

			}

			@Override
			public void onError(Exception e) {

			}

		});
	}

	/**
	 * Stores the session JSON, or an empty string when logged out, under key data; commit writes
	 * synchronously and returns after the write.
	 */
	public static void saveSession() {
		String data;

		if (isLoggedIn()) {
			data = session.toJson().toString();
		} else {
			data = "";
		}

		SharedPreferences settings = ActivityTracker.getContext().getSharedPreferences("EpAccountPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("data", data);
		editor.commit();
	}
}
