/*
 * Keeps, in static maps, the A/B test alternatives and exclusion flags that the server returns for
 * one identity, and reports selections and conversions back to it. loadTests must run first: it
 * stores the identity and, on its first call only, starts an asynchronous fetch whose success
 * handler fills both maps. Until that handler runs, every test reads as "control" and nothing is
 * reported. getAlternative memoizes each answer from chooseAlternative. The selection and
 * conversion posts are retried every five seconds after each failure.
 */
package com.galvera.Galvera.communication.abtest;

import com.galvera.Galvera.common.EventData;
import com.galvera.Galvera.communication.EventTracker;
import com.galvera.Galvera.communication.http.ApiClient;
import com.galvera.Galvera.communication.http.ApiClient.HttpMethod;
import com.galvera.Galvera.communication.http.ObjectResponseHandler;
import com.galvera.Galvera.config.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AbTestManager {

	/**
	 * Test id to alternative name, written only by the fetch handler and never cleared.
	 */
	private static HashMap<String, String> alternatives = new HashMap<String, String>();
	/**
	 * Test id to excluded flag; a test counts as excluded unless this map holds false for it.
	 */
	private static HashMap<String, Boolean> excludedTests = new HashMap<String, Boolean>();
	/**
	 * Set before the fetch starts, so it reads true while the request is pending and after a
	 * failed fetch.
	 */
	private static boolean loaded = false;

	private static String identity;

	private static HashMap<String, String> alternativeCache = new HashMap<String, String>();

	private static ArrayList<AbTestListener> listeners = new ArrayList<AbTestListener>();

	private static int requestCount = 0;

	/**
	 * Memoizes per test id, so a selection is reported at most once through this path. An id asked
	 * before the fetch lands caches "control" and keeps it even after real data arrives.
	 */
	public static String getAlternative(String testId) {
		if (!alternativeCache.containsKey(testId)) {
			alternativeCache.put(testId, chooseAlternative(testId));
		}

		return alternativeCache.get(testId);

	}

	public static void addListener(AbTestListener listener) {
		listeners.add(listener);
	}

	public static boolean isLoaded() {
		return loaded;
	}

	/**
	 * Not cached: each call for a known, non-excluded test posts the selection again. Example: a
	 * fetched test "t1" with alternative "B" and excluded false returns "B" and posts it; an
	 * unknown id returns "control" and posts nothing.
	 */
	public static String chooseAlternative(String testId) {

		String alternative = "control";

		if (alternatives.containsKey(testId)) {
			alternative = alternatives.get(testId);

			if (!isExcluded(testId)) {
				sendSelection(testId, alternative);
				EventData eventData = new EventData();
				eventData.put("eventType", "selection");
				eventData.put("identity", identity);
				eventData.put("testId", testId);
				eventData.put("alternative", alternative);
				EventTracker.dispatchEvents();
			}
		}

		return alternative;

	}

	/**
	 * Returns the internal map itself, so a caller's changes alter what chooseAlternative sees.
	 */
	public static HashMap<String, String> getAlternatives() {
		return alternatives;
	}

	public static void removeListener(AbTestListener listener) {
		listeners.remove(listener);
	}

	private static void sendSelection(final String testId, final String alternative) {
		String apiUrl = Config.getConfigValue("kGalveraAppAPIURLKey");
		// The configured base URL is joined directly to the path, so it must end with its own
		// slash.
		String uri = apiUrl + String.format("abtest/tests/%s/selections", testId);
		JSONObject data = new JSONObject();
		try {
			data.put("identity", identity);
			data.put("selection", alternative);
		} catch (JSONException e1) {
			// The error is only printed and the request still goes out with whatever fields were
			// set.
			e1.printStackTrace();
		}
		ApiClient.request(HttpMethod.POST, uri, data, new ObjectResponseHandler() {

			@Override
			public void onProgress(long current) {
				return;
			}

			@Override
			public void onError(Exception exception) {
				// Retry after five seconds; the timer's thread ends after the retry
				final Timer timer = new Timer();
				// There is no retry limit; each failed attempt schedules another one.
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						timer.cancel();
						sendSelection(testId, alternative);
					}
				}, 5000);
			}

			@Override
			public void onSuccess(Object data) {
				return;
			}

		});

	}

	/**
	 * Uses the same gate as chooseAlternative, and it does not require getAlternative to have been
	 * called first.
	 */
	public static void markConverted(String testId) {
		if (alternatives.containsKey(testId) && !isExcluded(testId)) {
			sendConversion(testId);
			EventData eventData = new EventData();
			eventData.put("eventType", "conversion");
			eventData.put("identity", identity);
			eventData.put("testId", testId);
			EventTracker.dispatchEvents();
		}
	}

	public static void loadTests(String id) {
		// The identity is replaced on every call, but the tests are fetched and the load event is
		// sent only on the first call.
		identity = id;
		if (!loaded) {
			// Flagged before the request so repeated calls never fetch twice; onError is empty, so
			// a failed fetch is not tried again.
			loaded = true;
			fetchTests();
			EventData eventData = new EventData();
			eventData.put("eventType", "loadTests");
			eventData.put("identity", identity);
			EventTracker.dispatchEvents();
		}
	}

	// Fills the alternative and exclusion tables with the tests the server has for this identity
	private static void fetchTests() {
		String uri = ApiClient.addQueryParameter(Config.getConfigValue("kGalveraAppAPIURLKey") + "abtest/tests", "identity", identity);
		ApiClient.request(HttpMethod.GET, uri, (HttpEntity) null, new ObjectResponseHandler() {

			@Override
			public void onProgress(long current) {
			}

			@Override
			public void onError(Exception exception) {
			}

			@Override
			public void onSuccess(Object data) {
				JSONArray tests = ((JSONObject) data).optJSONArray("tests");
				// A response without a "tests" array runs the loop zero times and leaves the maps
				// unchanged.
				for (int i = 0; tests != null && i < tests.length(); i++) {
					JSONObject test = tests.optJSONObject(i);
					alternatives.put(test.optString("id"), test.optString("alternative", "control"));
					// A missing "excluded" field defaults to true, so such a test never reports a
					// selection or conversion.
					excludedTests.put(test.optString("id"), test.optBoolean("excluded", true));
				}
			}

		});
	}

	private static void sendConversion(final String testId) {
		String apiUrl = Config.getConfigValue("kGalveraAppAPIURLKey");
		String uri = apiUrl + String.format("abtest/tests/%s/conversions", testId);
		JSONObject data = new JSONObject();
		try {
			data.put("identity", identity);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		ApiClient.request(HttpMethod.POST, uri, data, new ObjectResponseHandler() {

			@Override
			public void onProgress(long current) {
				return;
			}

			@Override
			public void onError(Exception exception) {
				// Retry after five seconds; the timer's thread ends after the retry
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						timer.cancel();
						sendConversion(testId);
					}
				}, 5000);
			}

			@Override
			public void onSuccess(Object data) {
				return;
			}

		});

	}

	// Tests without an entry count as excluded
	private static boolean isExcluded(String testId) {
		if (excludedTests.containsKey(testId)) {
			// The stored Boolean is unboxed to the result.
			return excludedTests.get(testId);
		} else {
			return true;
		}
	}

}
