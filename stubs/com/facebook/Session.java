package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK 3.x Session (the SDK is not served; FacebookSupport reaches it by
 * reflection). No Facebook login screen exists here: a session opens at once with a new token that
 * grants the permissions asked for, unless a test has set userCancels. Status callbacks run on the
 * main thread, as the SDK's do.
 */
public class Session {
	/** Set by a test to have the next login cancelled by the user. */
	public static boolean userCancels;
	private static Session activeSession;

	private final ArrayList<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private AccessToken accessToken;

	Session() {
	}

	/**
	 * The session the host app made the global one with setActiveSession; none by default.
	 */
	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public final SessionState getState() {
		return state;
	}

	public final boolean isOpened() {
		return state.isOpened();
	}

	public final void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}

	public final void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/**
	 * Opens with a token the app already has.
	 */
	public final void open(AccessToken token, StatusCallback callback) {
		if (callback != null) {
			addCallback(callback);
		}
		opened(token, SessionState.OPENED);
	}

	/**
	 * The login: the user grants the request's read permissions.
	 */
	public final void openForRead(OpenRequest request) {
		if (userCancels) {
			userCancels = false;
			state = SessionState.CLOSED;
			notifyCallbacks(new FacebookOperationCanceledException("User canceled log in."));
			return;
		}
		opened(new AccessToken(UUID.randomUUID().toString(), null, request.permissions), SessionState.OPENED);
	}

	/**
	 * The user grants the extra permissions to the open session.
	 */
	public final void requestNewPublishPermissions(NewPermissionsRequest request) {
		if (!isOpened()) {
			throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not currently open.");
		}
		ArrayList<String> permissions = new ArrayList<String>(accessToken.permissions);
		for (String permission : request.permissions) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
		opened(new AccessToken(accessToken.token, accessToken.expires, permissions), SessionState.OPENED_TOKEN_UPDATED);
	}

	/**
	 * The answer of the SDK's login screen, handed on by the activity it was started from.
	 */
	public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		// Ignores its arguments and always answers true; the SDK's answers false for a result it
		// did not start.
		return true;
	}

	public final String getAccessToken() {
		return accessToken == null ? null : accessToken.token;
	}

	public final Date getExpirationDate() {
		return accessToken == null ? null : accessToken.expires;
	}

	public final List<String> getPermissions() {
		return accessToken == null ? new ArrayList<String>() : new ArrayList<String>(accessToken.permissions);
	}

	private void opened(AccessToken token, SessionState newState) {
		accessToken = token;
		state = newState;
		notifyCallbacks(null);
	}

	private void notifyCallbacks(final Exception exception) {
		final SessionState current = state;
		for (final StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.call(Session.this, current, exception);
				}
			});
		}
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class Builder {
		public Builder(Context context) {
		}

		/**
		 * The id is dropped; the SDK's builder sets it on the session.
		 */
		public Builder setApplicationId(String applicationId) {
			return this;
		}

		public Session build() {
			return new Session();
		}
	}

	public static final class OpenRequest {
		List<String> permissions = new ArrayList<String>();

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setDefaultAudience(SessionDefaultAudience audience) {
			return this;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior behavior) {
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = new ArrayList<String>(permissions);
			return this;
		}
	}

	public static final class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = new ArrayList<String>(permissions);
		}
	}
}
