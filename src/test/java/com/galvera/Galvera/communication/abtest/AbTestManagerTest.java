/*
 * Tests AbTestManager against a local VideoService. loadTests fetches the alternatives and posts a
 * loadTests event. Reading an alternative reports its selection once, and an unknown test gives
 * "control". Marking conversions reports and logs only for native_inputs, not for the test added
 * with true.
 */
package com.galvera.Galvera.communication.abtest;

import static com.galvera.Galvera.GalveraTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvera.Galvera.GalveraTestSupport;
import com.galvera.videoservice.VideoService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbTestManagerTest {

	/** The values of these keys, one line per object, sorted: the posts may arrive in any order. */
	private static List<String> strings(List<JSONObject> list, String... keys) {
		List<String> out = new ArrayList<String>();
		for (JSONObject json : list) {
			StringBuilder line = new StringBuilder();
			for (String key : keys) {
				line.append(json.optString(key)).append(' ');
			}
			// Missing keys become empty strings through optString, and trim drops the trailing
			// space, e.g. "selections native_inputs player-7 on".
			out.add(line.toString().trim());
		}
		Collections.sort(out);
		return out;
	}

	@Test
	public void alternativesComeFromTheServerAndOnlyIncludedTestsReport() throws Exception {
		final VideoService server = GalveraTestSupport.server();
		GalveraTestSupport.host();
		GalveraTestSupport.forgetAbTests();
		server.addAbTest("native_inputs", false, "on");
		server.addAbTest("paused", true, "b");

		AbTestManager.loadTests("player-7");
		// Both the two alternatives and the single loadTests event must arrive before the checks
		// start.
		await(() -> AbTestManager.getAlternatives().size() == 2 && server.events.size() == 1);
		assertTrue(AbTestManager.isLoaded());

		assertEquals("on", AbTestManager.getAlternative("native_inputs"));
		assertEquals("on", AbTestManager.getAlternative("native_inputs")); // remembered, reported once
		assertEquals("b", AbTestManager.getAlternative("paused"));
		assertEquals("control", AbTestManager.getAlternative("unknown"));
		AbTestManager.markConverted("native_inputs");
		AbTestManager.markConverted("paused");
		// Two reports (one selection and one conversion) and three events (loadTests, selection
		// and conversion) are expected, and "paused" adds to neither.
		await(() -> server.abTestReports.size() == 2 && server.events.size() == 3);

		assertEquals("[conversions native_inputs player-7, selections native_inputs player-7 on]",
				strings(server.abTestReports, "kind", "test", "identity", "selection").toString());
		assertEquals("[conversion player-7 native_inputs, loadTests player-7, selection player-7 native_inputs on]",
				strings(server.events, "eventType", "identity", "testId", "alternative").toString());
	}
}
