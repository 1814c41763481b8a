/*
 * Tracks one file of an upload session and drives its transfer. A fresh item calls startUpload,
 * which hands it to UploadService; the service's results come back as onResponse, onProgress or
 * onError. A non-2xx answer or an error goes to retry, which calls resumeUpload after a growing
 * delay. resumeUpload asks the server through ApiClient how far the file got; a 308 with a Range
 * header sets bytesCompleted and restarts the service for the rest. Status, byte counts and the
 * listener are read by UploadSession, which sums them and relays the events.
 */
package com.galvera.Galvera.communication.upload;

import com.galvera.Galvera.communication.http.ApiClient;
import com.galvera.Galvera.communication.http.HttpCallback;
import com.galvera.Galvera.communication.upload.UploadSession.Status;
import com.galvera.Galvera.util.FileUtils;
import com.galvera.Galvera.trimming.MediaTrackType;
import com.galvera.Galvera.trimming.TrimmingCallback;
import com.galvera.Galvera.device.DeviceLog;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public final class UploadItem implements HttpCallback, UploadService.UploadCallback {
	private final int maxRetries = 5;
	private int retryCount;
	public long bytesCompleted;
	public long bytesTotal;
	public Status status;
	public MediaTrackType fileType;
	public JSONObject response;
	UploadSession session;
	UploadListener listener;

	/**
	 * bytesTotal stays 0 until the track file is ready and its size is read; if the file cannot be
	 * produced, the error is only printed.
	 */
	protected UploadItem(UploadSession session, MediaTrackType fileType) {
		this.session = session;
		this.fileType = fileType;
		this.status = Status.INTIAL;
		this.bytesCompleted = 0;
		this.bytesTotal = 0;
		requestFile(new TrimmingCallback() {
            @Override
            public void onError(MediaTrackType trackType, Exception exception) {
                exception.printStackTrace();
            }

            @Override
            public void onFileReady(MediaTrackType trackType, String filePath) {
                bytesTotal = FileUtils.getFileSize(filePath);
            }
        });
	}

	protected final void requestFile(TrimmingCallback trimmingCallback) {
		this.session.recording.requestTrackFile(fileType, trimmingCallback);
	}

	/**
	 * Reads what toJson writes, where item_identifier holds the enum name. A missing key is
	 * swallowed, and any field not yet read stays null. Byte counts are left at 0, and
	 * UploadSession.fromJson sets the listener afterwards.
	 */
	protected UploadItem(UploadSession session, JSONObject jsonobject) {
		this.session = session;
		try {
			this.status = Status.valueOf(jsonobject.getString("status"));
			this.fileType = MediaTrackType.valueOf(jsonobject
					.getString("item_identifier"));
		} catch (JSONException e) {
		}
	}

	private void startUpload() {
		// ServiceStarter copies the status into the service's intent within start(), so it changes after.
		UploadService.start(this, this);
		this.status = Status.UPLOADING;
	}

	protected final String getUploadPath() {
		return "/sessions/" + session.recording.id + "/files?identifier="
				+ this.fileType.identifier;
	}

	@Override
	public final void onResponse(int statusCode, String responseString) {
		// Any 2xx completes the file; another answer asks the server, after the retry's wait, how
		// far the file got.
		if (statusCode / 100 != 2) {
			this.status = Status.STARTED;
			this.retry(new Exception("HTTP " + statusCode));
		} else {
			this.status = Status.COMPLETED;
			try {
				response = new JSONObject(responseString);
			} catch (JSONException ex) {
			}
			if (listener != null)
				listener.onItemUploadCompleted(this);

		}
	}

	@Override
	public final void retry(Exception ex) {
		// The count is raised before the delay is computed, so retries wait 2, 4, 8, 16 and 32
		// seconds. The sixth failure finds retryCount at 5 and falls through to FAILED.
		if (retryCount++ < this.maxRetries) {
			DeviceLog.error("Upload failed " + ex.toString() + "! Retrying in "
					+ Math.round(Math.pow(2, this.retryCount)) + " seconds");
			// A new Timer per retry; its thread runs resumeUpload after the delay and then ends.
			final Timer retryTimer = new Timer();
			retryTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					retryTimer.cancel();
					resumeUpload();
				}
			}, 1000 * Math.round(Math.pow(2, this.retryCount)));
			return;
		}
		this.status = Status.FAILED;
		if (this.listener != null) {
			this.listener.onItemUploadFailed(this, ex);
		}
	}

	@Override
	public final void onProgress(long recieved) {
		// The service's count replaces the stored one rather than adding to it.
		this.bytesCompleted = recieved;
		if (this.listener != null) {
			this.listener.onItemUploadProgress(this);
		}
	}
	
	@Override
	public void onBytesSent(long i) {
	}

	@Override
	public void onError(Exception exception) {
		this.retry(exception);
	}

	@Override
	public void onHttpResponse(Object response) {

		HttpResponse r = (HttpResponse) response;
		// Every answer other than 308, including a 2xx, is dropped here and leaves the status as
		// it was.
		if (r.getStatusLine().getStatusCode() != 308) {
			return;
		}
		// The Range header tells how many bytes the server already has
		Header h = r.getLastHeader("Range");
		if (h != null) {
			// The end of the range plus one, e.g. "bytes=0-4999" gives 5000 and "bytes=0-0" gives 1,
			// is the next byte to send.
			String[] range = h.getValue().split("-");
			this.bytesCompleted = Long.parseLong(range[1]) + 1;
		}

		// The rest of the file goes with its Content-Range.
		this.status = Status.RESUMED;
		this.startUpload();
	}

	public final void resumeUpload() {
		// A never-started item skips the status query and goes straight to the service.
		if (this.status == Status.INTIAL) {
			this.startUpload();
			return;
		}
		HttpUriRequest request = ApiClient.createRequest(ApiClient.HttpMethod.PUT, getUploadPath());
		// Used only by the RESUMED case, for example bytesCompleted 5000 of 10000 gives "bytes
		// 5000-9999/10000".
		long rangeStart = this.bytesCompleted;
		long rangeEnd = this.bytesTotal - 1;
		request.setHeader("ETag", session.recording.id);
		request.setHeader("Content-Disposition",
				String.format("name=\"%s\"; filename=\"%s\"", "asset_data",
						this.fileType.identifier));
		switch (this.status) {
		case INTIAL:
			request.setHeader("Content-Type", "application/octet-stream");
			break;
		// A transfer that failed while UPLOADING asks, as a started one does, how far it got.
		case UPLOADING:
		case STARTED:
			request.setHeader("Content-Range",
					String.format("bytes */%d", this.bytesTotal));
			break;
		case RESUMED:
			request.setHeader("Content-Range", String.format("bytes %d-%d/%d",
					rangeStart, rangeEnd, this.bytesTotal));
			break;
		}
		Header[] headers = request.getAllHeaders();
		for (Header h : headers) {
			StringBuilder sb = new StringBuilder("- ");
			sb.append(h.getName());
			sb.append("=");
			sb.append(h.getValue());
		}
		ApiClient.execute(request, this);
	}

	/**
	 * UPLOADING is saved as RESUMED, so after a restore resumeUpload takes the Content-Range case
	 * rather than startUpload. The type is stored by name(), which lets the JSON constructor read
	 * it back with valueOf.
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
			json.put("item_identifier", this.fileType.name());
		} catch (JSONException e) {
		}
		return json;
	}
}
