/*
 * An activity drives the Facebook SDK entirely through reflection, so the app loads and runs
 * whether or not the SDK classes are present. The static entry points login and requestPermissions
 * launch this activity with a "type" extra and turn its result bundle into callbacks. onCreate
 * then either opens a session for reading or starts a permission request. A status-callback proxy
 * attached to the session receives each state change and reports the token data or an error
 * through sendResult. The fields session, statusCallback, loginStarted and alive carry state
 * between these steps, and fetchSdkEnabled separately asks the server whether the SDK should be
 * used.
 */
package com.galvera.Galvera.communication.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.galvera.Galvera.communication.ActivityTracker;
import com.galvera.Galvera.communication.ActivityResultListener;
import com.galvera.Galvera.communication.http.ApiClient;
import com.galvera.Galvera.communication.http.ObjectResponseHandler;
import com.galvera.Galvera.config.Config;
import com.galvera.Galvera.view.ActivityLauncher;
import com.galvera.Galvera.view.GalveraView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSupport extends GalveraView {

	/**
	 * Returns -1 when the class or field is missing, not public, or not readable as an int, so
	 * callers use -1 to mean "no value".
	 */
	private static int getStaticInt(Class<?> base, String name) {
		int value = -1;
		try {
			Field f = base.getField(name);
			if (f != null)
				value = f.getInt(null);
		} catch (Exception e) {}
		return value;
	}
	
	/**
	 * Returns null when the class is absent; NoClassDefFoundError is caught as well as
	 * ClassNotFoundException, so a class whose own dependencies fail to load also yields null.
	 */
	private static Class<?> loadClass(String path) {
		Class<?> clazz = null;
		try {
			clazz = Class.forName(path);
		} catch (NoClassDefFoundError e) {
		} catch (ClassNotFoundException e) {
		}
		return clazz;
	}
	
	/**
	 * Parameter types are taken from the runtime classes of the arguments, so getMethod finds only
	 * a method declared with exactly those classes; a null argument, a missing method or a thrown
	 * exception all end in a printed trace and a null result.
	 */
	private static Object invokeStatic(Class<?> clazz, String methodName, Object... args) {
		Object rv = null;
		try {
			Class<?>[] argTypes = new Class[args.length];
			for (int i = 0, n = args.length; i < n; i++)
				argTypes[i] = args[i].getClass();
			Method m = clazz.getMethod(methodName, argTypes);
			rv = m.invoke(null, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rv;
	}
	
	/**
	 * Passing the name as a String lets invokeStatic find valueOf(String); an unknown class or
	 * constant name gives null rather than an exception.
	 */
	private static Object enumValueOf(String androidEnumClass, String enumValueName) {
		Object enumObject = null;
		try {
			Class<?> enumClazz = Class.forName(androidEnumClass);
			enumObject = invokeStatic(enumClazz, "valueOf", enumValueName);
		} catch (NoClassDefFoundError e) {
		} catch (ClassNotFoundException e) {
		}
		return enumObject;
	}
	
	/**
	 * onSuccess receives every permission the session holds once the request finishes, not just
	 * the ones asked for; onError carries the "error" text from the result bundle.
	 */
	public static interface PermissionsCallback {
		public void onSuccess(List<String> permissions);
		public void onError(Exception exception);
	}
	
	/**
	 * Builds a NewPermissionsRequest bound to this activity; null means the class is absent or
	 * construction failed, and requestPermissionsFromIntent turns that into a cancelled result.
	 */
	private Object createPermissionsRequest(String[] permissionsRequest) {
		Object permissionsRequestObject = null;
		Class<?> requestClass = loadClass("com.facebook.Session$NewPermissionsRequest");
		if (requestClass == null)
			return null;
		
		final List<String> permissions = Arrays.asList(permissionsRequest);
		try {
			Constructor<?> con = requestClass.getConstructor(Activity.class, List.class);
			permissionsRequestObject = con.newInstance(this, permissions);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return permissionsRequestObject;
	}
	
	/**
	 * Narrows the request's permission list to public_profile only; false means setPermissions
	 * could not be found or threw.
	 */
	private static boolean requestPublicProfile(Object requestNewPermissions) {
		final String[] permissions = new String[] {
			"public_profile"
		};
		try {
			Method m = requestNewPermissions.getClass().getMethod("setPermissions", List.class);
			m.invoke(requestNewPermissions, Arrays.asList(permissions));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Wraps a raw token string with no expiry, no last-refresh date and no permission list, marked
	 * as coming from a web view; returns null if any reflective step fails.
	 */
	private static Object createAccessToken(String accessToken) {
		Object rv = null;
		try {
			Method m = loadClass("com.facebook.AccessToken").
				getMethod("createFromExistingAccessToken", String.class, Date.class, Date.class, loadClass("com.facebook.AccessTokenSource"), List.class);
			rv = m.invoke(null, accessToken, null, null, enumValueOf("com.facebook.AccessTokenSource", "WEB_VIEW"), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rv;
	}
	
	/**
	 * Uses the same exact-runtime-type method lookup as invokeStatic, discards the return value,
	 * and reports true only when the call completed without throwing.
	 */
	private static boolean invokeSilently(Object object, String methodName, Object... args) {
		try {
			Class<?>[] argTypes = new Class[args.length];
			for (int i = 0, n = args.length; i < n; i++)
				argTypes[i] = args[i].getClass();
			Method m = object.getClass().getMethod(methodName, argTypes);
			m.invoke(object, args);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Null is returned both for a failed call and for a method that legitimately returns null, so
	 * callers cannot tell the two apart; for an InvocationTargetException the wrapped cause is
	 * printed.
	 */
	private static Object invokeReflectively(Object object, String methodName, Object... args) {
		Object rv = null;
		try {
			Class<?>[] argTypes = new Class[args.length];
			for (int i = 0, n = 0; i < args.length; i++, n++)
				argTypes[n] = args[i].getClass();
			Method m = object.getClass().getMethod(methodName, argTypes);
			rv = m.invoke(object, args);
		} catch (InvocationTargetException e) {
			e.getTargetException().printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rv;
	}
	
	/**
	 * Set by createSession and openSession; while it is null, getActiveSession falls back to the
	 * SDK's static active session.
	 */
	private Object session;

	/**
	 * The callback receives true only when the response has facebook_sdk_enabled set to true; a
	 * missing field, a JSON error or a failed request all yield false, so callers get exactly one
	 * answer.
	 */
	public static void fetchSdkEnabled(final SdkEnabledCallback callback) {
		ApiClient.request(
			ApiClient.HttpMethod.GET,
			"/games/current?fields=facebook_sdk_enabled", (HttpEntity)null, new ObjectResponseHandler() {
				@Override
				public final void onProgress(long current) {}
				@Override
				public final void onSuccess(Object response) {
					final JSONObject val = (JSONObject)response;
					try {
						callback.onResult(val.has("facebook_sdk_enabled") && val.getBoolean("facebook_sdk_enabled"));
					} catch (JSONException e) {
						callback.onResult(false);
					}
				}
				@Override
				public final void onError(Exception ex) {
					callback.onResult(false);
				}
			}
		);
	}
	
	/**
	 * RESULT_OK maps the bundle written by finishWithToken to onLoginSuccess, and RESULT_CANCELED
	 * wraps the "error" text; any other result code calls neither callback method.
	 */
	public static void login(final LoginCallback callback) {
		final Intent intent = new Intent(ActivityTracker.getCurrentActivity(), FacebookSupport.class);
		intent.putExtra("type", "login");
		ActivityLauncher.start(intent, new ActivityResultListener() {
			@Override
			public final void onActivityResult(int resultCode, Intent intent, Bundle data) {
				switch (resultCode) {
					case Activity.RESULT_OK:
						callback.onLoginSuccess(
							LoginCallback.LoginProvider.FACEBOOK,
							data.getString("access_token"),
							data.getLong("expires_at"),
							data.getString("scopes")
						);
						break;
					case Activity.RESULT_CANCELED:
						callback.onLoginError(LoginCallback.LoginProvider.FACEBOOK, new Exception(data.getString("error")));
						break;
				}
			}
		});
	}

	/**
	 * Filled by finishWithToken from the session just before the result is sent.
	 */
	private String accessToken;
	private long expiresAt;
	private String scopes;

	/**
	 * The token and the requested names travel as intent extras; on success the "permissions"
	 * array from the result bundle is handed back as a list.
	 */
	public static void requestPermissions(final String accessToken, final String[] permissions, final PermissionsCallback callback) {
		final Intent intent = new Intent(ActivityTracker.getCurrentActivity(), FacebookSupport.class);
		intent.putExtra("type", "permissions");
		intent.putExtra("access_token", accessToken);
		intent.putExtra("permissions", permissions);
		ActivityLauncher.start(intent, new ActivityResultListener() {
			@Override
			public final void onActivityResult(int resultCode, Intent intent, Bundle data) {
				switch (resultCode) {
					case Activity.RESULT_OK:
						callback.onSuccess(Arrays.asList(data.getStringArray("permissions")));
						break;
					case Activity.RESULT_CANCELED:
						callback.onError(new Exception(data.getString("error")));
						break;
				}
			}
		});
	}
	
	/**
	 * The presence of Session alone is taken as proof the SDK can be used.
	 */
	public static boolean isFacebookSdkAvailable() {
		return loadClass("com.facebook.Session") != null;
	}
	
	/**
	 * Once true, the status callback finishes with the token instead of requesting permissions
	 * again, so a session that is still missing some permissions after one request ends rather
	 * than looping.
	 */
	boolean loginStarted = false;
	/**
	 * With no session, it opens one from the given token, and the status callback then asks for
	 * the permissions. With an existing session, it attaches the callback before requesting, so
	 * the outcome is seen. A request that cannot be built or sent yields one cancelled result.
	 */
	final void requestPermissionsFromIntent() {
		final String accessToken = getIntent().getStringExtra("access_token");
		final Object permissions = createPermissionsRequest(getIntent().getStringArrayExtra("permissions"));
		if (permissions == null) {
			Bundle data = new Bundle();
			data.putString("error", "Could not construct permissions request");
			sendResult(Activity.RESULT_CANCELED, data);
			return;
		} else {
			Object s = getActiveSession();
			boolean result;
			if (s == null) {
				// openSession registers the status callback before opening, so the OPENED state it
				// reports triggers the actual permission request through the callback.
				result = openSession(accessToken) != null;
			} else {
				addStatusCallback();
				// The runtime class of the request object must match the declared parameter of
				// requestNewPublishPermissions exactly for invokeSilently to find it.
				result = invokeSilently(s, "requestNewPublishPermissions", permissions);
			}
			if (!result) {
				Bundle data = new Bundle();
				data.putString("error", "Could not request permissions");
				sendResult(Activity.RESULT_CANCELED, data);
			}
		}
	}
	
	/**
	 * For example, granted ["public_profile","email"] give the scopes string
	 * "public_profile,email"; the bundle carries both that string for login and the array for
	 * permission requests.
	 */
	final void finishWithToken() {
		final Object session = getActiveSession();
		accessToken = (String)invokeReflectively(session, "getAccessToken");
		expiresAt = ((Date)invokeReflectively(session, "getExpirationDate")).getTime();
		final List<String> permissions = (List<String>)invokeReflectively(session, "getPermissions");
		scopes = TextUtils.join(",", permissions);
		final Bundle data = new Bundle();
		data.putString("access_token", accessToken);
		data.putLong("expires_at", expiresAt);
		data.putString("scopes", scopes);
		data.putStringArray("permissions", permissions.toArray(new String[0]));
		sendResult(Activity.RESULT_OK, data);
	}
	
	/**
	 * Builds a fresh session from this context and the resolved app id and stores it in the field,
	 * so later getActiveSession calls return it; any failed step returns null.
	 */
	private Object createSession() {
		Object rv = null;
		final Class<?> builderClass = loadClass("com.facebook.Session$Builder");
		Object builder = null;
		try {
			Constructor<?> con = builderClass.getConstructor(Context.class);
			builder = con.newInstance(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (builder == null)
			return null;
		final String appId = getAppId();
		if (!invokeSilently(builder, "setApplicationId", appId))
			return null;
		rv = invokeReflectively(builder, "build");
		if (rv == null)
			return null;
		session = rv;
		return rv;
	}
	
	/**
	 * Returns null on any failure; the open call itself passes a null callback because the proxy
	 * is already attached.
	 */
	private Object openSession(final String accessToken) {
		Object session = null;
		try {
			final Class<?> builderClass = loadClass("com.facebook.Session$Builder");
			Object builder = null;
			try {
				Constructor<?> con = builderClass.getConstructor(Context.class);
				builder = con.newInstance(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (builder == null)
				return null;
			final String appId = getAppId();
			if (!invokeSilently(builder, "setApplicationId", appId))
				return null;
			session = invokeReflectively(builder, "build");
			// The field must be set before addStatusCallback, since that method attaches to
			// whatever getActiveSession returns, and the field takes precedence.
			this.session = session;
			addStatusCallback();
			final Class<?> sessionClass = loadClass("com.facebook.Session");
			final Method openMethod = sessionClass.
				getMethod("open", loadClass("com.facebook.AccessToken"), loadClass("com.facebook.Session$StatusCallback"));
			openMethod.invoke(session, createAccessToken(accessToken), null);
		} catch (InvocationTargetException e) {
			e.getTargetException().printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return session;
	}
	
	/**
	 * Returns null when the package is not found or the application has no meta-data bundle.
	 */
	private String readAppIdFromManifest() {
		try {
			final PackageManager manager = getPackageManager();
			final ApplicationInfo info =
				manager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData.getString("com.facebook.sdk.ApplicationId");
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Lookup order is the config value, then an app_id string resource found by reflection on the
	 * package's R$string class, then manifest meta-data; the result may still be null.
	 */
	private String getAppId() {
		String appId = Config.getConfigValue("kGalveraFacebookAppId");
		if (appId == null) {
			final int id = getStaticInt(loadClass(getPackageName() + ".R$string"), "app_id");
			if (id != -1)
				appId = getResources().getString(id);
		}
		if (appId == null)
			appId = readAppIdFromManifest();
		return appId;
	}
	
	private Object getActiveSession() {
		if (session != null)
			return session;
		final Class<?> sessionClass = loadClass("com.facebook.Session");
		if (sessionClass == null)
			return null;
		try {
			final Method m = sessionClass.getMethod("getActiveSession");
			return m.invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Holds the one proxy created by addStatusCallback; non-null means it already exists.
	 */
	private Object statusCallback;
	
	/**
	 * The proxy is built once; later calls return true early without registering it again. A null
	 * active session makes the reflective addCallback fail, and the method then returns false.
	 */
	private boolean addStatusCallback() {
		final Object activeSession = getActiveSession();
		if (statusCallback != null)
			return true;
		Object statusCallbackClassListener = null;
		final Class<?> statusCallbackClass = loadClass("com.facebook.Session$StatusCallback");
		if (statusCallbackClass != null) {
			// Dynamic implementation of Session.StatusCallback, handling its call(session, state, exception)
			statusCallbackClassListener = statusCallback = Proxy.newProxyInstance(
				statusCallbackClass.getClassLoader(),
				new Class<?>[] { statusCallbackClass },
				new InvocationHandler() {
					@Override
					public final Object invoke(Object proxy, Method method, Object[] args) {
						// Only call() and equals() are handled. Every other method on the proxy returns
						// null. equals() is identity, so the session can find the proxy to remove it.
						if (method.getName().equals("equals"))
							return proxy == args[0];
						if (method.getName().equalsIgnoreCase("call")) {
							final Object session = args[0];
							final Object state = args[1];
							final Exception exception = (Exception)args[2];
							// After onDestroy clears alive, late state changes are ignored so no
							// result is sent from a destroyed activity.
							if (!alive)
								return null;
							// A cancellation exception maps to "User cancelled"; any other
							// exception is reported by its toString.
							final Class<?> exceptionClass = loadClass("com.facebook.FacebookOperationCanceledException");
							if (exceptionClass != null && exceptionClass.isInstance(exception)) {
								Bundle data = new Bundle();
								data.putString("error", "User cancelled");
								sendResult(Activity.RESULT_CANCELED, data);
							} else if (exception != null) {
								Bundle data = new Bundle();
								data.putString("error", exception.toString());
								sendResult(Activity.RESULT_CANCELED, data);
							} else {
								// Reads the state enum's constant name through name(), so no SDK
								// enum class is referenced directly.
								final String name = (String)invokeReflectively(state, "name");
								if (name == null) {
									Bundle data = new Bundle();
									data.putString("error", "Could not read session state");
									sendResult(Activity.RESULT_CANCELED, data);
								} else if (name.equalsIgnoreCase("OPENED") || name.equalsIgnoreCase("OPENED_TOKEN_UPDATED")) {
									boolean hasPermissions = true;
									// Login intents carry no permissions, so hasPermissions
									// becomes false, but loginStarted is already true there and
									// the flow finishes. In a permission flow asking for ["email"]
									// on a session holding only ["public_profile"], the first call
									// requests the permissions and the next opened state finishes.
									final String[] permissionsRequest = getIntent().getStringArrayExtra("permissions");
									if (permissionsRequest == null) {
										hasPermissions = false;
									} else {
										final List<String> permissions = (List<String>)invokeReflectively(session, "getPermissions");
										for (String perm : permissionsRequest) {
											if (permissions.indexOf(perm) == -1) {
												hasPermissions = false;
												break;
											}
										}
									}
									if (!hasPermissions && !loginStarted) {
										loginStarted = true;
										requestPermissionsFromIntent();
									} else
										finishWithToken();
								}
							}
						}
						return null;
					}
				}
			);
		}
		// Registers the proxy with the active session; the session invokes call() on each state
		// change.
		try {
			final Method addMethod = activeSession.getClass().getMethod("addCallback", loadClass("com.facebook.Session$StatusCallback"));
			addMethod.invoke(activeSession, statusCallbackClassListener);
		} catch (InvocationTargetException e) {
			e.getTargetException().printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * The SDK matches the callback to remove by equals, which the proxy answers by identity. The
	 * field is cleared only when removal succeeds.
	 */
	private boolean removeStatusCallback() {
		final Object activeSession = getActiveSession();
		try {
			final Method removeMethod = activeSession.getClass().getMethod("removeCallback", loadClass("com.facebook.Session$StatusCallback"));
			removeMethod.invoke(activeSession, statusCallback);
			statusCallback = null;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * False when there is no session or the reflective isOpened call fails.
	 */
	private boolean isSessionOpened() {
		final Object activeSession = getActiveSession();
		if (activeSession == null)
			return false;
		try {
			final Object isOpened = activeSession.getClass().getMethod("isOpened").invoke(activeSession);
			if (isOpened != null && isOpened instanceof Boolean)
				return (Boolean)isOpened;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * True when there is no session, but false when reading the state fails, so a reflection error
	 * does not cause a new session to be built.
	 */
	private boolean isSessionClosed() {
		final Object activeSession = getActiveSession();
		if (activeSession == null)
			return true;
		try {
			final Object activeSessionState = activeSession.getClass().getMethod("getState").invoke(activeSession);
			final Object isClosed = activeSessionState.getClass().getMethod("isClosed").invoke(activeSessionState);
			if (isClosed != null && isClosed instanceof Boolean)
				return (Boolean)isClosed;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Null when the class is absent or its Activity constructor fails.
	 */
	private Object createOpenRequest() {
		final Class<?> openRequestClass = loadClass("com.facebook.Session$OpenRequest");
		if (openRequestClass == null)
			return null;
		try {
			Constructor<?> con = openRequestClass.getConstructor(Activity.class);
			return con.newInstance(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Any type other than "login" runs the permission flow.
		if (getIntent().getStringExtra("type").equals("login")) {
			// Set before opening so the status callback finishes with the token instead of
			// requesting permissions.
			loginStarted = true;
			// A closed session is replaced by a new one; a session that is already open returns
			// its token at once without opening again.
			if (isSessionClosed() && createSession() == null) {
				Bundle data = new Bundle();
				data.putString("error", "Could not construct new active session");
				sendResult(Activity.RESULT_CANCELED, data);
				return;
			}
			if (isSessionOpened()) {
				finishWithToken();
				return;
			}
			// The callback is attached before openForRead so the resulting state changes reach it.
			addStatusCallback();
			Object openRequest = createOpenRequest();
			// Each setup step (audience FRIENDS, SSO with fallback, public_profile, then
			// openForRead) runs only if the previous one succeeded, so any failure gives one
			// cancelled result.
			boolean result = openRequest != null;
			if (result) {
				Object defaultAudience = enumValueOf("com.facebook.SessionDefaultAudience", "FRIENDS");
				if (defaultAudience == null)
					result = false;
				else
					result = invokeSilently(openRequest, "setDefaultAudience", defaultAudience);
			}
			if (result) {
				Object loginBehavior = enumValueOf("com.facebook.SessionLoginBehavior", "SSO_WITH_FALLBACK");
				if (loginBehavior == null) {
					result = false;
				} else {
					result = invokeSilently(openRequest, "setLoginBehavior", loginBehavior);
				}
			}
			if (result) {
				result = requestPublicProfile(openRequest);
			}
			if (result) {
				final Object session = getActiveSession();
				if (session == null)
					result = false;
				else
					result = invokeSilently(session, "openForRead", openRequest);
			}
			if (!result) {
				Bundle data = new Bundle();
				data.putString("error", "Could not open active session");
				sendResult(Activity.RESULT_CANCELED, data);
			}
		} else {
			requestPermissionsFromIntent();
		}
	}
	
	@SuppressWarnings("boxing")
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		try {
			final Class<?> sessionClass = loadClass("com.facebook.Session");
			final Method m = sessionClass.getMethod("onActivityResult", Activity.class, int.class, int.class, Intent.class);
			// The session receives the fixed request code 64206 rather than the requestCode
			// delivered to this activity.
			m.invoke(getActiveSession(), this, 64206, resultCode, data);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.getTargetException().printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Detaching the proxy and clearing alive keep later session changes from reaching a
		// destroyed activity.
		removeStatusCallback();
		alive = false;
		super.onDestroy();
	}
	
	boolean alive = true;
	
}
