/*
 * Drives ApiClient against the local test service. The URL helpers are checked as pure string
 * functions, while requests go through request or execute with handlers that write into the shared
 * heard list. Recorder stores a result only when it arrives on the main looper, and a marker
 * string otherwise, so every equality check also checks the thread. The subclasses only add a
 * handler type, and that type picks how the body is parsed: as an object, as a list, or not at
 * all.
 */
package com.galvera.Galvera.communication.http;

import static com.galvera.Galvera.GalveraTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.galvera.Galvera.GalveraTestSupport;
import com.galvera.videoservice.VideoService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
	private VideoService server;
	/**
	 * Answers in arrival order; one request adds one entry, and an upload can add byte counts as
	 * well.
	 */
	private final List<Object> heard = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		server = GalveraTestSupport.server();
		GalveraTestSupport.host();
	}

	/** Records the result, or the error, and that it came on the main thread. */
	private class Recorder implements ResponseHandler, ApiCallback, ProgressCallback {
		/**
		 * Left empty; only the byte counts from onBytesSent are kept.
		 */
		public void onProgress(long progress) {
		}

		public void onSuccess(Object response) {
			// A null result is kept as the string "null", so a handler that parses nothing still
			// adds one visible entry.
			record(response == null ? "null" : response);
		}

		public void onError(Exception e) {
			record(e);
		}

		public void onHttpResponse(Object response) {
			record(response);
		}

		public void retry(Exception ex) {
			record(ex);
		}

		public void onBytesSent(long bytes) {
			// Added as is, without the main-thread check that record applies.
			heard.add(bytes);
		}

		void record(Object result) {
			heard.add(Looper.myLooper() == Looper.getMainLooper() ? result : "off the main thread");
		}
	}

	private class ObjectRecorder extends Recorder implements ObjectResponseHandler {
	}

	private class ListRecorder extends Recorder implements ListResponseHandler {
	}

	private class EmptyRecorder extends Recorder implements EmptyResponseHandler {
	}

	@Test
	public void urlsAreBuiltOnTheConfiguredHosts() {
		assertEquals("https://api.videoshare.example/me/connections", ApiClient.getUrl("/me/connections"));
		assertEquals("https://videoshare.example/x", ApiClient.getUrl("https://videoshare.example/x"));
		assertEquals("https://videoshare.example/verified", ApiClient.appendPath("https://videoshare.example/", "/verified"));
		// Each parameter is form-encoded and appended with & after an existing query. The space
		// becomes +, & becomes %26 and = becomes %3D, and a null value leaves "empty=" with
		// nothing after it.
		assertEquals("/me?a=1&q=a+b%26c%3D&empty=", ApiClient.addQueryParameter(ApiClient.addQueryParameter("/me?a=1", "q", "a b&c="), "empty", null));
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("client_id", "c 1");
		params.put("epkey", "html");
		// A LinkedHashMap keeps insertion order, so the parameters appear as client_id and then
		// epkey.
		assertEquals("https://m.videoshare.example/newconnect?client_id=c+1&epkey=html", ApiClient.buildUrl("https://m.videoshare.example/newconnect", params));
	}

	/** GETs the URL and waits for its one answer. */
	private Object get(String url, ResponseHandler handler) throws Exception {
		// The index of this request's answer, taken before sending so that earlier entries are
		// skipped.
		int before = heard.size();
		ApiClient.request(ApiClient.HttpMethod.GET, url, (HttpEntity) null, handler);
		await(() -> heard.size() > before);
		return heard.get(before);
	}

	@Test
	public void repliesAndFailuresReachTheHandlerOnTheMainThread() throws Exception {
		// With no signed-in user the service refuses /me, and the handler gets an IOException
		// naming the status.
		assertTrue(get("/me", new ObjectRecorder()).toString().startsWith("java.io.IOException: HTTP 401"));
		assertTrue(get("/no/such/thing", new ObjectRecorder()).toString().startsWith("java.io.IOException: HTTP 404"));
		server.addAbTest("colors", false, "red");
		String tests = "https://videoshare.example/abtest/tests";
		assertEquals("red", ((JSONObject) get(tests, new ObjectRecorder())).getJSONArray("tests").getJSONObject(0).getString("alternative"));
		// The service returns an object, so a list handler fails to parse it and gets a
		// JSONException.
		assertTrue(get(tests, new ListRecorder()) instanceof JSONException); // an object where a list is expected
		// The empty handler discards the body, so onSuccess gets null, which is recorded as
		// "null".
		assertEquals("null", get(tests, new EmptyRecorder()));
	}

	@Test
	public void uploadRequestsCarryTheTokenAndReportBytesSent() throws Exception {
		JSONObject body = new JSONObject().put("id", "s1").put("files", new JSONArray().put("screen"));
		// The cast picks the overload that takes an ApiCallback.
		ApiClient.request(ApiClient.HttpMethod.POST, "/sessions", body, (ApiCallback) new Recorder());
		await(() -> heard.size() == 1);
		// Recorder.retry records the exception it is handed, so the 401 shows up as entry 0.
		assertTrue(heard.get(0).toString().contains("HTTP 401")); // not signed in: retry is asked for

		GalveraTestSupport.signIn(server);
		ApiClient.request(ApiClient.HttpMethod.POST, "/sessions", body, (ApiCallback) new Recorder());
		await(() -> heard.size() == 2);
		assertEquals("s1", ((JSONObject) heard.get(1)).getString("id"));

		// Indexes restart at 0 for the upload part.
		heard.clear();
		HttpPut put = (HttpPut) ApiClient.createRequest(ApiClient.HttpMethod.PUT, "/sessions/s1/files?identifier=screen");
		// The range covers bytes 0 to 3 of a 10-byte whole, which is four bytes, so the service
		// takes them and answers 308 because the file is not yet complete.
		put.setHeader("Content-Range", "bytes 0-3/10");
		put.setEntity(new ProgressHttpEntity(new ByteArrayEntity(new byte[] { 1, 2, 3, 4 }), new Recorder()));
		ApiClient.execute(put, new Recorder());
		await(() -> heard.size() == 2);
		// The wrapped entity reports the 4 bytes it wrote before the reply arrives.
		assertEquals(4L, heard.get(0));
		HttpResponse reply = (HttpResponse) heard.get(1);
		assertEquals(308, reply.getStatusLine().getStatusCode());
		assertEquals("bytes=0-3", reply.getLastHeader("Range").getValue());
		assertEquals(4, server.uploadedBytes("s1", "screen").length);
		// Only the screen file was sent, so the service holds nothing for camera.
		assertNull(server.uploadedBytes("s1", "camera"));
	}
}
