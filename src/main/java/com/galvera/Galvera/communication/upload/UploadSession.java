/*
 * Groups the upload items of one recording and keeps the session's status and listeners. start()
 * builds the items if there are none and posts the session description to /sessions. On the answer
 * it stores the session data and calls resumeUpload on every item. Each item reports to one relay
 * listener made by createItemListener, which forwards item events to the session's listeners and
 * fires onUploadCompleted once all items are COMPLETED. toJson and fromJson save and restore
 * status, items and session data, and progress is the sum of the items' byte counts.
 */
package com.galvera.Galvera.communication.upload;

import com.galvera.Galvera.communication.http.ApiCallback;
import com.galvera.Galvera.communication.http.ApiClient;
import com.galvera.Galvera.core.UploadSessionData;
import com.galvera.Galvera.trimming.EverySession;
import com.galvera.Galvera.trimming.MediaTrackType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public final class UploadSession {
	protected UploadSession(EverySession recording) {
		this.recording = recording;
		this.status = Status.INTIAL;
	}

	/**
	 * Shared by sessions and their items.
	 */
	public enum Status {
		INTIAL, STARTED, UPLOADING, RESUMED, COMPLETED, FAILED
	};

	public EverySession recording;
	public Status status;
	/**
	 * Package-visible so UploadManager.removeListener can remove from it directly.
	 */
	ArrayList<UploadListener> listeners = new ArrayList<UploadListener>();
	public ArrayList<UploadItem> items = new ArrayList<UploadItem>();
	public UploadSessionData sessionData;

	/**
	 * Restored items are added after any already in the list. A JSONException stops parsing but
	 * keeps the items read so far.
	 */
	public final void fromJson(JSONObject sessionj) {
		try {
			this.status = Status.valueOf(sessionj.getString("status"));
			JSONArray itemsj = sessionj.getJSONArray("upload_items");
			for (int i = 0; i < itemsj.length(); i++) {
				JSONObject itemj = itemsj.getJSONObject(i);
				UploadItem item = new UploadItem(this, itemj);
				item.listener = this.createItemListener();
				items.add(item);
			}
			if (sessionj.has("upload_session_data"))
				sessionData = new UploadSessionData(sessionj.getJSONObject("upload_session_data"));
		} catch (JSONException e) {
		}
	}

	public final void addListener(UploadListener listener) {
		this.listeners.add(listener);
	}

	public final long getBytesCompleted() {
		long bytes = 0;
		for (UploadItem item : this.items) {
			bytes += item.bytesCompleted;
		}
		return bytes;
	}

	public final long getBytesTotal() {
		long bytes = 0;
		for (UploadItem item : this.items) {
			bytes += item.bytesTotal;
		}
		return bytes;
	}

	/**
	 * A session with no bytes known reports 0 instead of dividing by zero; 2500 of 10000 bytes
	 * gives 0.25.
	 */
	public final double getProgress() {
		long bytesTotal = this.getBytesTotal();
		if (bytesTotal == 0)
			return 0;
		long bytesCompleted = this.getBytesCompleted();
		return (double) bytesCompleted / bytesTotal;
	}

	/**
	 * Created once and shared by all items, so each event reaches the session listeners once.
	 */
	private UploadListener listener = null;

	private UploadListener createItemListener() {
		if (this.listener == null) {
			this.listener = new UploadListener() {

				@Override
				public void onItemUploadProgress(UploadItem item) {
					for (UploadListener listener : listeners) {
						listener.onItemUploadProgress(item);
					}
					// Every item-level call finishes before any session-level progress call.
					for (UploadListener listener : listeners) {
						listener.onUploadProgress(UploadSession.this);
					}
				}

				@Override
				public void onItemUploadFailed(UploadItem item, Exception ex) {
					for (UploadListener listener : listeners) {
						listener.onItemUploadFailed(item, ex);
					}
				}

				@Override
				public void onItemUploadCompleted(UploadItem item) {
					for (UploadListener listener : listeners) {
						listener.onItemUploadCompleted(item);
					}
					// With three items, the third completion fires onUploadCompleted only if the
					// other two are already COMPLETED.
					boolean complete = true;
					for (UploadItem mitem : UploadSession.this.items) {
						if (mitem.status != Status.COMPLETED) {
							complete = false;
						}
					}
					if (complete) {
						for (UploadListener listener : listeners) {
							listener.onUploadCompleted(UploadSession.this);
						}
					}
				}

				// The relay gets only item events, so the session-level callbacks have nothing to
				// do.
				@Override
				public void onUploadSessionReceived(UploadSession session) {

				}

				@Override
				public void onUploadCompleted(UploadSession s) {

				}

				@Override
				public void onUploadFailed(UploadSession s, Exception ex) {

				}

				@Override
				public void onUploadProgress(UploadSession s) {

				}

				@Override
				public void onUploadStarted(UploadSession s) {

				}
			};
		}
		return this.listener;
	}

	/**
	 * After this no item event reaches any listener; the relay object itself stays and is reused
	 * if items are built again.
	 */
	public final void clear() {
		this.listeners.clear();
		for (UploadItem item : this.items) {
			item.listener = null;
		}
	}

	public final void start() {
		this.status = Status.STARTED;
		for (UploadListener listener : this.listeners) {
			listener.onUploadStarted(this);
		}
		JSONObject sessionj = new JSONObject();
		// Items restored by fromJson keep their own set and skip this step.
		if (this.items.size() == 0) {
			MediaTrackType primaryType = recording.getMainTrackType();
			MediaTrackType secondaryType;
			// A trimmed screen track goes with a trimmed camera or microphone track
			if (primaryType == MediaTrackType.SCREEN_TRIMMED) {
				if (recording.trackFiles.containsKey(MediaTrackType.CAMERA_TRIMMED)
						&& recording.getTrackFiles(MediaTrackType.CAMERA_TRIMMED).size() > 0) {
					secondaryType = MediaTrackType.CAMERA_TRIMMED;
				} else if (recording.trackFiles.containsKey(MediaTrackType.MICROPHONE_TRIMMED)
						&& recording.getTrackFiles(MediaTrackType.MICROPHONE_TRIMMED).size() > 0) {
					secondaryType = MediaTrackType.MICROPHONE_TRIMMED;
				} else {
					secondaryType = null;
				}
			} else if (recording.trackFiles.containsKey(MediaTrackType.CAMERA)
					&& recording.getTrackFiles(MediaTrackType.CAMERA).size() > 0) {
				secondaryType = MediaTrackType.CAMERA;
			} else if (recording.trackFiles.containsKey(MediaTrackType.MICROPHONE)
					&& recording.getTrackFiles(MediaTrackType.MICROPHONE).size() > 0) {
				secondaryType = MediaTrackType.MICROPHONE;
			} else {
				secondaryType = null;
			}

			// A thumbnail item is added only together with a primary item. For example,
			// SCREEN_TRIMMED with camera-trimmed files gives SCREEN_TRIMMED, then THUMBNAIL if one
			// exists, then CAMERA_TRIMMED.
			if (primaryType != null) {
				UploadItem item = new UploadItem(this, primaryType);
				item.listener = this.createItemListener();
				this.items.add(item);

				if (recording.getTrackFiles(MediaTrackType.THUMBNAIL).size() > 0) {
					UploadItem thumbnail = new UploadItem(this,
							MediaTrackType.THUMBNAIL);
					thumbnail.listener = this.createItemListener();
					this.items.add(thumbnail);
				}
			}
			if (secondaryType != null) {
				UploadItem secondaryItem = new UploadItem(this, secondaryType);
				secondaryItem.listener = this.createItemListener();
				this.items.add(secondaryItem);
			}
		}
		try {
			sessionj.put("id", recording.id);
			sessionj.put("client_metadata", recording.clientMetadata);
			sessionj.put("developer_metadata", recording.developerMetadata);
			// Identifiers are listed in the same order as the items.
			JSONArray filesj = new JSONArray();
			for (UploadItem item : this.items) {
				filesj.put(item.fileType.identifier);
			}
			sessionj.put("files", filesj);
		} catch (JSONException e) {
		}
		StringBuilder message = new StringBuilder("Post session data ");
		message.append(sessionj.toString());
		ApiClient.request(ApiClient.HttpMethod.POST, "/sessions", sessionj,
				new ApiCallback() {
					@Override
					public void onHttpResponse(Object response) {
						sessionData = new UploadSessionData((JSONObject) response);
						for (UploadListener listener : UploadSession.this.listeners) {
							listener.onUploadSessionReceived(UploadSession.this);
						}
						// A fresh item goes to startUpload, and a restored RESUMED one sends its
						// Content-Range PUT.
						for (UploadItem item : UploadSession.this.items) {
							item.resumeUpload();
						}

					}

					@Override
					public void retry(Exception ex) {
						// On failure no item is started, and the session keeps its STARTED status.
						for (UploadListener listener : UploadSession.this.listeners) {
							listener.onUploadFailed(UploadSession.this, ex);
						}
					}

					@Override
					public void onBytesSent(long i) {
					}
				});
	}

	/**
	 * As in UploadItem.toJson, an UPLOADING session is saved as RESUMED.
	 */
	public final JSONObject toJson() {
		JSONObject json = new JSONObject();
		Status s = this.status;
		switch (this.status) {
		case UPLOADING:
			s = Status.RESUMED;
			break;
		default:
			s = this.status;
			break;
		}
		try {
			json.put("status", s.name());
			JSONArray itemsJson = new JSONArray();
			for (UploadItem item : this.items) {
				itemsJson.put(item.toJson());
			}
			json.put("upload_items", itemsJson);
			if (this.sessionData != null)
				json.put("upload_session_data", this.sessionData.toJson());
		} catch (JSONException e) {
		}
		return json;
	}
}
