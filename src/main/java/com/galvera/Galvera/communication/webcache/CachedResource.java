/*
 * One web resource mirrored into a file under the prefetch directory, named by resourceName. As
 * the download callback, onComplete posts to the main thread, where a PrefetchTask starts and
 * copies the stream to the file in the background. pending is set by the code that registers the
 * resource and is cleared only when that copy finishes. Until then toResponse returns null; after
 * that it serves the file. Both reading and writing refuse any path that resolves outside the
 * prefetch directory.
 */
package com.galvera.Galvera.communication.webcache;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.webkit.WebResourceResponse;

import com.galvera.Galvera.util.FileUtils;
import com.galvera.Galvera.communication.http.StreamCallback;
import com.galvera.Galvera.config.Config;
import com.galvera.Galvera.device.DeviceLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class CachedResource implements StreamCallback {

	/**
	 * Used as a path relative to the prefetch directory. It is checked by isInPrefetchDir because
	 * a name such as "../x" would resolve elsewhere.
	 */
	String resourceName;

	private String mimeType;

	/**
	 * Returns null while pending, for a path outside the prefetch directory, or when the file
	 * cannot be opened.
	 */
	public final WebResourceResponse toResponse() {

		if (pending == true) {
			return null;
		}

		WebResourceResponse response = null;

		if (!isInPrefetchDir(getFile())) {
			return response;
		}

		try {
			FileInputStream fileInputStream = new FileInputStream(getFile());
			response = new WebResourceResponse(mimeType, "UTF-8", fileInputStream);
			// From Lollipop on, the response headers are set through setResponseHeaders, found by
			// reflection. The wildcard CORS header lets pages from any origin read the cached
			// file. A failure is logged and the response is still returned.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Method setHeaders = null;

				try {
					Class<?>[] params = new Class[] { Map.class };

					setHeaders = WebResourceResponse.class.getMethod(
							"setResponseHeaders", params);
				} catch (Exception e) {
				}
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Access-Control-Allow-Origin", "*");
				try {
					setHeaders.invoke(response, headers);
				} catch (Exception e) {
					DeviceLog.error("Could not set headers for webresource");
					e.printStackTrace();
				}
			}

			new StringBuilder("Using WebResourceResponse for ")
					.append(resourceName);

			return response;
		} catch (FileNotFoundException e) {
			return response;
		}

	}

	boolean pending;

	private File cacheFile;
	private ArrayList<Object> waiters = new ArrayList<Object>();

	protected CachedResource() {
	}

	private void notifyFailure() {
		synchronized (waiters) {
			for (Object waiter : waiters) {
			}
		}

	}

	public final File getFile() {
		if (cacheFile == null) {
			// Computed once, so a later change to resourceName does not move the file.
			cacheFile = new File(FileUtils.getPrefetchDir() + "/" + resourceName);
		}
		return cacheFile;
	}

	private static boolean isInPrefetchDir(File file) {
		try {
			String base = new File(FileUtils.getPrefetchDir() + "/").getCanonicalPath();
			// The trailing separator stops a sibling from matching. Example: with base
			// "/d/prefetch/", the path "/d/prefetch2/x" fails the prefix test, but it would pass
			// against "/d/prefetch".
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onProgress(long bytesRead) {
	}

	@Override
	public void onError(Exception e) {
		DeviceLog.info("Prefetch for " + resourceName
				+ " received an error " + e.getMessage());
		notifyFailure();
	}

	@Override
	public void onComplete(Object data) {
		// The download delivers an InputStream here; any other type fails the cast.
		final InputStream inputStream = (InputStream) data;

		final Handler handler = Config.createMainHandler();
		// AsyncTask must be created and executed on the main thread, so the task is started from
		// the main handler.
		handler.post(new Runnable() {

			@Override
			public void run() {
				PrefetchTask prefetchTask = new PrefetchTask(inputStream);
				prefetchTask.execute();
			}
		});

	}

	final class PrefetchTask extends AsyncTask<Void, Void, Void> {

		private InputStream input;

		public PrefetchTask(InputStream input) {
			this.input = input;
		}

		@Override
		protected Void doInBackground(Void... params) {

			new StringBuilder("Prefetch data received for ").append(resourceName)
					.append(" saving to ")
					.append(getFile().getAbsolutePath());
			OutputStream output = null;

			try {

				// On this early return pending stays true, so toResponse keeps returning null for
				// this resource.
				if (!isInPrefetchDir(getFile())) {
					return null;
				}

				output = new FileOutputStream(getFile());

				byte[] buffer = new byte[1024];
				int bytesRead = 0;
				while ((bytesRead = input.read(buffer)) != -1) {
					output.write(buffer, 0, bytesRead);
				}
				// pending is cleared only after the whole stream has been copied; on an
				// IOException it stays as it was, and the part written is deleted.
				pending = false;
				notifyFinished();
			} catch (IOException e) {
				// Deletes the partial file so toResponse cannot serve a truncated copy.
				getFile().delete();
				onError(e);
			} finally {

				// Both streams are closed whatever the outcome, and close errors are ignored.
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
					}
				}
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
					}
				}

			}

			return null;
		}
	}

	protected final void notifyFinished() {
		synchronized (waiters) {
			for (Object waiter : waiters) {
			}
		}
	}

}
