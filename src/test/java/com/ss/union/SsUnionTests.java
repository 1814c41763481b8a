package com.ss.union;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.sdk.account.open.aweme.impl.TTOpenApiFactory;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.sdk.article.settings.AppSettingsFetcher;
import com.ss.union.sdk.common.event.EventReporter;
import com.ss.union.sdk.videoshare.VideoShareManager;

import java.util.function.BooleanSupplier;

/**
 * What the com.ss.union tests share: waiting for the API queue's work to reach the main looper,
 * and clearing the SDK's static state after a test.
 */
public class SsUnionTests {
    /**
     * Polls up to 200 times, 25 ms apart (about 5 s), idling the main looper each round so
     * callbacks posted from the queue's thread run before the next check.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Clears the statics the tests set, so no app context, URL or app state leaks into the next
     * test.
     */
    public static void reset() {
        NetworkUtils.setAppContext(null);
        AppSettingsFetcher.settingsUrl = null;
        EventReporter.eventUrl = null;
        TTOpenApiFactory.setAppState(false, false);
        VideoShareManager.getInstance().clearDouYinShare();
    }
}
