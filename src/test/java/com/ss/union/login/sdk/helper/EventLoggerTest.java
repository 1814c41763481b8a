/*
 * Checks that EventLogger posts events through EventReporter to the local SdkServer's event
 * endpoint. Each event carries the logger's app id, the event name and a JSON params object. Calls
 * without a context or with an empty event name post nothing. An empty value leaves out
 * event_type_value, and an error code of zero leaves out error_code.
 */
package com.ss.union.login.sdk.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ss.union.SsUnionTests;
import com.ss.union.sdk.common.event.EventReporter;
import com.ss.union.standin.SdkServer;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventLoggerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The string given here is reported as the app_id of every event this logger sends.
     */
    private final EventLogger logger = new EventLogger("Light_GAME");
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = new SdkServer();
        // EventReporter posts to whatever eventUrl holds, so it is pointed at this test's server.
        EventReporter.eventUrl = server.eventUrl();
    }

    @After
    public void tearDown() {
        server.stop();
        SsUnionTests.reset();
    }

    @Test
    public void eventWithCodeReachesTheEventServer() throws Exception {
        logger.logEventWithCode(app, "share_douyin_error_code", "douyin_app_un_installed", -1001);

        // Blocks until the server has received an event, up to the given wait.
        Map<String, String> event = server.takeEvent(5000);
        assertEquals("Light_GAME", event.get("app_id"));
        assertEquals("share_douyin_error_code", event.get("event"));
        JSONObject params = new JSONObject(event.get("params"));
        assertEquals("douyin_app_un_installed", params.getString("event_type_value"));
        assertEquals(-1001, params.getInt("error_code"));
    }

    @Test
    public void eventsWithoutContextOrNameAreDroppedAndCodeZeroIsNotSent() throws Exception {
        // Dropped: no context.
        logger.logEvent(null, "share_douyin", "dropped");
        // Dropped: empty event name.
        logger.logEvent(app, "", "dropped");
        logger.logEvent(app, "share_douyin", "douyin_share_type_video");
        // With an empty value and a code of 0, params is an empty JSON object.
        logger.logEventWithCode(app, "screen_record", "", 0);

        // The two dropped calls sent nothing, so the first event received comes from the third
        // call.
        Map<String, String> event = server.takeEvent(5000);
        assertEquals("share_douyin", event.get("event"));
        assertEquals("{\"event_type_value\":\"douyin_share_type_video\"}", event.get("params"));
        event = server.takeEvent(5000);
        assertEquals("screen_record", event.get("event"));
        assertEquals("{}", event.get("params"));
    }
}
