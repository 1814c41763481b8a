package com.galvera.Galvera;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.galvera.Galvera.account.AccountManager;
import com.galvera.Galvera.account.LoginListener;
import com.galvera.Galvera.account.Session;
import com.galvera.Galvera.communication.ActivityTracker;
import com.galvera.Galvera.communication.GalveraNativeBridge;
import com.galvera.Galvera.communication.abtest.AbTestManager;
import com.galvera.Galvera.communication.share.ShareIntents;
import com.galvera.Galvera.communication.share.VideoFileProvider;
import com.galvera.Galvera.communication.upload.UploadItem;
import com.galvera.Galvera.communication.upload.UploadListener;
import com.galvera.Galvera.communication.upload.UploadSession;
import com.galvera.Galvera.device.DeviceId;
import com.galvera.Galvera.trimming.EverySession;
import com.galvera.Galvera.trimming.MediaTrackType;
import com.galvera.Galvera.trimming.SessionManager;
import com.galvera.Galvera.view.ActivityLauncher;
import com.galvera.Galvera.view.GalveraScreen;
import com.galvera.Galvera.view.GalveraView;

import java.io.File;

/**
 * The Galvera facade the game calls: set-up, screen recording, the recorded file, sharing it and
 * the Galvera screen. Its events go to the IGalveraListener given to initGalvera.
 */
public final class Galvera {
	/**
	 * The session being recorded into; null when no recording runs.
	 */
	private static EverySession recording;

	/**
	 * Hands the game's activity and listener to the SDK, restores the saved login and recordings,
	 * and tells the listener whether it can record (1) or not (0).
	 */
	public static void initGalvera(IGalveraListener listener, Activity activity) {
		// ActivityTracker is filled first; getContext and getListener return null until it is.
		ActivityTracker.setActivity(activity);
		ActivityTracker.setListener(listener);
		GalveraNativeBridge.storeKeyChangedEvent("package_name", activity.getPackageName());
		GalveraNativeBridge.storeKeyChangedEvent("ndkArch", Build.CPU_ABI);
		AccountManager.load();
		SessionManager.loadSessions();
		AbTestManager.loadTests(DeviceId.getDeviceId());
		// 1 when isRecordingSupported is true, else 0.
		listener.onGalveraReadyForRecording(isRecordingSupported() ? 1 : 0);
	}

	/**
	 * The capture engine encodes the game's GL frames through an input surface of MediaCodec,
	 * which API 18 brought.
	 */
	public static boolean isRecordingSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	/**
	 * Records into a new session's screen track; ignored while a recording runs or when the
	 * device cannot record.
	 */
	public static void startRecording() {
		// One session at a time: a second start while recording leaves the running one alone.
		if (recording != null || !isRecordingSupported()) {
			return;
		}
		recording = SessionManager.openNewSession();
		GalveraNativeBridge.startCapture(recording.getPath(MediaTrackType.SCREEN));
		recording.recordingStarted();
		ActivityTracker.getListener().onGalveraRecordingStarted();
	}

	/**
	 * Ends the recording, keeps its file in the closed session and hands the file to the
	 * listener; ignored when no recording runs.
	 */
	public static void stopRecording() {
		if (recording == null) {
			return;
		}
		EverySession session = recording;
		// Cleared before the capture stops and the listener is told, so a nested stopRecording is
		// ignored and a startRecording from onGalveraRecordingStopped opens a new session.
		recording = null;
		GalveraNativeBridge.stopCapture();
		// The path is read while the session is still open, before close.
		String path = session.getPathAt(MediaTrackType.SCREEN, 0);
		session.close();
		session.recordingStopped();
		IGalveraListener listener = ActivityTracker.getListener();
		listener.onGalveraRecordingStopped();
		// onFileReady always comes after onGalveraRecordingStopped.
		listener.onFileReady(path);
	}

	/**
	 * The latest session's trimmed screen file, else its screen file, else null.
	 */
	public static String getFilePath() {
		EverySession session = SessionManager.getLatestSession();
		MediaTrackType type = session == null ? null : session.getMainTrackType();
		// Null when there is no session or the session has no main track.
		return type == null ? null : session.getPathAt(type, 0);
	}

	/**
	 * Shares the latest recording: after sign-in it is uploaded to the video service, and once
	 * the upload is complete the video is offered to the apps that take one, over the Galvera
	 * screen playing it from the service.
	 */
	public static void showGalveraSharingModal() {
		final String path = getFilePath();
		// Without a recording nothing happens, and no sign-in starts.
		if (path == null) {
			return;
		}
		// The upload of the session that was latest when sharing began, even if sign-in takes a
		// while.
		final UploadSession upload = SessionManager.getLatestSession().uploadSession;
		AccountManager.startAuth(new LoginListener() {
			@Override
			public boolean onLogin(Session session) {
				// A recording uploaded before is offered again as it is; starting its upload again
				// would send the finished files once more.
				if (isUploaded(upload)) {
					share(upload, path);
					return true;
				}
				upload.addListener(new UploadListener() {
					private boolean shared;

					@Override
					public void onUploadCompleted(UploadSession session) {
						// The listener stays on the upload session; only its own upload shares.
						if (!shared) {
							shared = true;
							share(session, path);
						}
					}

					@Override
					public void onItemUploadProgress(UploadItem item) {
					}

					@Override
					public void onItemUploadFailed(UploadItem item, Exception ex) {
					}

					@Override
					public void onItemUploadCompleted(UploadItem item) {
					}

					@Override
					public void onUploadSessionReceived(UploadSession session) {
					}

					@Override
					public void onUploadProgress(UploadSession session) {
					}

					@Override
					public void onUploadFailed(UploadSession session, Exception ex) {
					}

					@Override
					public void onUploadStarted(UploadSession session) {
					}
				});
				// The listener is added before the start, so a completion reported at once is
				// still heard.
				upload.start();
				// True removes this login listener, so a later sign-in does not share again.
				return true;
			}

			@Override
			public boolean onError(Exception e) {
				// An error also removes the listener, and nothing is shared.
				return true;
			}
		});
	}

	/**
	 * Offers the uploaded video to the apps that take one, over the Galvera screen playing it from
	 * the service.
	 */
	private static void share(UploadSession upload, String path) {
		// optInt gives 0 when the session data has no video_id.
		ActivityLauncher.launch(GalveraScreen.videoIntent(upload.sessionData.toJson().optInt("video_id")));
		// The file is offered as a content URI from VideoFileProvider, not as a file path.
		ShareIntents.shareVideo(VideoFileProvider.getUri(ActivityTracker.getContext(), new File(path)).toString());
	}

	private static boolean isUploaded(UploadSession upload) {
		for (UploadItem item : upload.items) {
			if (item.status != UploadSession.Status.COMPLETED) {
				return false;
			}
		}
		// No items counts as not uploaded, so its upload starts; items [COMPLETED, FAILED] also
		// give false.
		return !upload.items.isEmpty();
	}

	/**
	 * Opens the Galvera screen on the latest recording; the screen tells the listener.
	 */
	public static void showGalvera() {
		ActivityLauncher.launch(new Intent(ActivityTracker.getContext(), GalveraScreen.class));
	}

	/**
	 * Closes the Galvera screen in front and tells the listener; the GalveraScreen tells it itself.
	 */
	public static void hideGalvera() {
		Activity screen = ActivityTracker.getCurrentActivity();
		// Only Galvera views are closed; any other activity in front stays open.
		if (screen instanceof GalveraView) {
			screen.finish();
			// isListenerSet covers a call made before initGalvera.
			if (!(screen instanceof GalveraScreen) && ActivityTracker.isListenerSet()) {
				ActivityTracker.getListener().onGalveraHidden();
			}
		}
	}
}
