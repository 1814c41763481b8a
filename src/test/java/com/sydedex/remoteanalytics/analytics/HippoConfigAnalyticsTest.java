/*
 * Robolectric tests of the remote-config analytics that send events to the MAN tracker's hits.
 * Constants and filters arrive through the local broadcast "analyticsAction", and
 * sendBroadcastSync applies them before broadcast returns. Constants are added to every hit and
 * override an event's own values, and a non-empty filter list lets only the listed events through.
 * The tests also check the session hit sent on pause and stop, and that destroy after an init does
 * not fail.
 */
package com.sydedex.remoteanalytics.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.sdk.android.man.MANServiceProvider;
import com.sydedex.ads.api.HippoReport;
import com.sydedex.ads.platform.HippoRemoteAnalytics;
import com.sydedex.remoteanalytics.util.SessionTimeStampHelper;
import com.sydedex.remoteanalytics.util.SessionTimeStampUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HippoConfigAnalyticsTest {
    private final List<Map<String, String>> hits =
            MANServiceProvider.getService().getMANAnalytics().getDefaultTracker().hits;
    /**
     * Registered with HippoReport only in the first test; removed again after every test.
     */
    private final HippoRemoteAnalytics remoteAnalytics = new HippoRemoteAnalytics();

    @Before
    public void clearHits() {
        hits.clear();
    }

    @After
    public void removeAnalytics() {
        HippoReport.sAnalytics.remove(remoteAnalytics);
    }

    @Test
    public void eventsCarryBroadcastPresetsAndSessionTimeToMan() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        SessionTimeStampUtil lastSession = new SessionTimeStampUtil();
        // The stored previous-session timestamp is later reported as last_session_timestamp, here
        // "1700000000".
        lastSession.setLastSessionTimeStamp(1700000000L);
        SessionTimeStampHelper.write(activity, lastSession);

        HippoReport.sAnalytics.add(remoteAnalytics);
        remoteAnalytics.init(activity, "app-key", "app-secret", "test");
        // Starting and resuming the activity after init begins the session that the pause and stop
        // later end.
        controller.start().resume();
        broadcast(activity, "{\"ab_group\":\"b\"}", "[]");

        Map<String, String> updated = lastHit("hp_remote_config_updated");
        assertEquals("b", updated.get("ab_group"));
        assertEquals("1700000000", updated.get("last_session_timestamp"));

        Map<String, String> params = new HashMap<>();
        params.put("level", "3");
        // The broadcast constant "b" overrides the event's own "mine" for ab_group.
        params.put("ab_group", "mine");
        HippoReport.sendCustomEvent(activity, "level_up", params);
        Map<String, String> event = lastHit("level_up");
        assertEquals("3", event.get("level"));
        assertEquals("b", event.get("ab_group"));

        // Ending the session sends hp_remote_config_session, which also carries the constants.
        controller.pause().stop();
        Map<String, String> session = lastHit("hp_remote_config_session");
        long spent = Long.parseLong(session.get("time_spent"));
        assertTrue("time_spent " + spent, spent >= 0 && spent < 60000);
        assertEquals("b", session.get("ab_group"));
    }

    @Test
    public void filtersLetOnlyListedEventsThroughAndBadConstantsKeepTheEarlierOnes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HippoConfigAnalytics.init(activity, "app-key", "app-secret", null);
        // The unquoted level_up entry is still taken as a filter, so both listed events pass.
        broadcast(activity, "{\"ab_group\":\"a\"}", "[level_up, \"purchase\"]");
        // Constants that are not JSON and an absent filter list leave the earlier ab_group "a" and
        // the earlier filters in place.
        broadcast(activity, "not json", null);
        hits.clear();

        HippoConfigAnalytics.sendEvent("level_up");
        HippoConfigAnalytics.sendEvent("menu_open");
        HippoConfigAnalytics.sendEvent("purchase");
        assertEquals(Arrays.asList("level_up", "purchase"), labels());
        assertEquals("a", lastHit("purchase").get("ab_group"));

        // An empty filter list turns filtering off, so menu_open now passes as the third label.
        broadcast(activity, null, "[]");
        HippoConfigAnalytics.sendEvent("menu_open");
        assertEquals("menu_open", labels().get(2));
    }

    @Test
    public void destroyAfterAnInitThatFailedDoesNothing() {
        // As at the app's start, before any init.
        ReflectionHelpers.setStaticField(HippoConfigAnalytics.class, "localBroadcastManager", null);
        HippoConfigAnalytics.init(RuntimeEnvironment.getApplication(), "app-key", "app-secret", null);
        // Passes as long as destroy returns without throwing.
        HippoConfigAnalytics.destroy();
    }

    private static void broadcast(Context context, String constants, String filters) {
        // A null argument leaves its extra out, which tests the receiver's handling of missing
        // keys.
        Intent intent = new Intent("analyticsAction");
        if (constants != null) {
            intent.putExtra("constants", constants);
        }
        if (filters != null) {
            intent.putExtra("filters", filters);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }

    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (Map<String, String> hit : hits) {
            if (!hit.get("eventLabel").startsWith("hp_remote_config")) {
                labels.add(hit.get("eventLabel"));
            }
        }
        return labels;
    }

    private Map<String, String> lastHit(String label) {
        // Searches from the end to return the newest hit with this label; fails the test if there
        // is none.
        for (int i = hits.size() - 1; i >= 0; i--) {
            if (label.equals(hits.get(i).get("eventLabel"))) {
                return hits.get(i);
            }
        }
        fail("no " + label + " hit in " + hits);
        return null;
    }
}
