/*
 * Runs one file transfer per intent on IntentService's worker thread. It opens the file, skips the
 * bytes already sent, PUTs the rest to the target URL with headers chosen by the status, and
 * reports through a ResultReceiver. ProgressReceiver turns the result codes back into
 * UploadCallback calls: 1 at the start, 3 for progress, 2 with the HTTP status and body, and 4
 * with an error message. start() is the entry point: it asks the item for its track file, and
 * ServiceStarter builds and starts the intent once the file is ready.
 */
package com.galvera.Galvera.communication.upload;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.galvera.Galvera.communication.ActivityTracker;
import com.galvera.Galvera.communication.http.ApiClient;
import com.galvera.Galvera.communication.http.ProgressCallback;
import com.galvera.Galvera.communication.http.ProgressHttpEntity;
import com.galvera.Galvera.communication.upload.UploadSession.Status;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressWarnings("deprecation")
public class UploadService extends IntentService {

	static final class ProgressReceiver extends ResultReceiver {
		private UploadCallback callback;
		private UploadItem item;

		public ProgressReceiver(Handler handler, UploadItem item,
				UploadCallback callback) {
			super(handler);
			this.callback = callback;
			this.item = item;
		}

		@Override
		protected final void onReceiveResult(int resultCode, Bundle resultData) {
			// With no callback every result is dropped.
			if (this.callback != null) {
				switch (resultCode) {
				// Code 1 is sent just before the request goes out and needs no action here.
				case 1:
					break;
				case 2:
					callback.onResponse(resultData.getInt("status_code"),
							resultData.getString("response"));
					break;
				case 3:
					callback.onProgress(resultData.getLong("bytes_completed"));
					return;
				case 4:
					callback.onError(new Exception(resultData.getString("error")));
					return;
				default:
					return;
				}
			}
		}
	}

	/**
	 * An interface to communicate between backing code and callback
	 * 
	 */
	public interface UploadCallback {
		void onResponse(int statusCode, String responseString);

		void onProgress(long progressBytes);

		void onError(Exception exception);
	}

	public UploadService() {
		// The name is given to IntentService, which uses it for its worker thread.
		super("GalveraUploadService");
	}

	public static void start(UploadItem item, UploadCallback callback) {
		// The activity is read at call time; ServiceStarter later starts the service from it.
		Activity activity = ActivityTracker.getCurrentActivity();
		item.requestFile(new ServiceStarter(callback, item, activity));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String accessToken = intent.getStringExtra("access_token");
		String file = intent.getStringExtra("file");
		String id = intent.getStringExtra("id");
		String fileIdentifier = intent.getStringExtra("item_Identifier");
		String target = intent.getStringExtra("target");
		ResultReceiver resultReceiver = intent
				.getParcelableExtra("result_receiver");
		// Both counts default to 0 when the extras are absent, so the whole file is sent from its
		// first byte.
		long bytesTotal = intent.getLongExtra("bytes_total", 0);
		long bytesCompleted = intent.getLongExtra("bytes_completed", 0);
		long rangeStart = bytesCompleted;
		// For example, 10000 bytes total with 5000 completed gives the range 5000-9999.
		long rangeEnd = bytesTotal - 1;
		// Filled in from the upload thread and sent on the timer, so the receiver gets the latest
		// count at most every 300 ms; both threads hold its lock, and the timer sends a copy.
		final Bundle progress = new Bundle();
		progress.putLong("bytes_total", bytesTotal);
		Status status = Status.valueOf(intent.getStringExtra("status"));
		Timer timer = null;
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(file);

			// The stream starts at the first unsent byte, and the entity's length is the
			// remainder, 5000 in the example above.
			fileInputStream.skip(bytesCompleted);

			InputStreamEntity httpEntity = new InputStreamEntity(
					fileInputStream, bytesTotal - bytesCompleted);

			ProgressHttpEntity httpEntityWrapper = new ProgressHttpEntity(httpEntity,
					new ProgressCallback() {
						@Override
						public void onBytesSent(long i) {
							synchronized (progress) {
								progress.putLong("bytes_completed", i);
							}
						}

						@Override
						public void retry(Exception ex) {
						}

						@Override
						public void onHttpResponse(Object response) {

						}
					});
			HttpPut httpPut = new HttpPut(target);
			httpPut.setHeader("Authorization", "Bearer " + accessToken);
			httpPut.setHeader("ETag", id);
			httpPut.setHeader("Content-Disposition",
					String.format("name=\"%s\"; filename=\"%s\"", "asset_data",
							fileIdentifier));
			// UPLOADING, COMPLETED and FAILED add neither Content-Type nor Content-Range.
			switch (status) {
			case INTIAL:
				httpPut.setHeader("Content-Type", "application/octet-stream");
				break;
			case STARTED:
				httpPut.setHeader("Content-Range",
						String.format("bytes */%d", bytesTotal));
				break;
			case RESUMED:
				httpPut.setHeader("Content-Range", String.format(
						"bytes %d-%d/%d", rangeStart, rangeEnd, bytesTotal));
				break;
			default:
				break;
			}
			Header[] headers = httpPut.getAllHeaders();
			for (Header h : headers) {
				StringBuilder sb = new StringBuilder("- ");
				sb.append(h.getName());
				sb.append("=");
				sb.append(h.getValue());
			}
			httpPut.setEntity(httpEntityWrapper);
			HttpClient httpClient = new DefaultHttpClient();
			resultReceiver.send(1, new Bundle());
			// Report progress to the receiver every 300 ms while uploading
			timer = new Timer();
			// The first send comes after 300 ms. Before any onBytesSent call the copy has no
			// bytes_completed, and the receiver's getLong then reads 0.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					synchronized (progress) {
						resultReceiver.send(3, new Bundle(progress));
					}
				}
			}, 300, 300);

			HttpResponse response = httpClient.execute(httpPut);
			int statusCode = response
					.getStatusLine().getStatusCode();
			String responseString = ApiClient.readResponse(response);

			// Stops the progress sends before the final code 2 goes out.
			timer.cancel();
			timer.purge();

			Bundle resultData = new Bundle();
			resultData.putInt("status_code", statusCode);
			resultData.putString("response", responseString);
			resultReceiver.send(2, resultData);

		} catch (Exception ex) {
			// The timer is still null when the failure comes before it is scheduled, for example
			// when the file cannot be opened.
			if (timer != null) {
				timer.cancel();
			}
			ex.printStackTrace();
			Bundle resultData = new Bundle();
			// getMessage can be null, and the receiver then builds its Exception from a null
			// message.
			resultData.putString("error", ex.getMessage());
			resultReceiver.send(4, resultData);
		} finally {
			// The stream is closed on success and on failure alike; a failed close is ignored.
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
