/*
 * Robolectric tests of each ad format against the config asset, which setUp starts with one
 * recording listener serving as both init and ads listener. Shown ads appear as TextViews whose
 * text names the unit id ("Ad 945000001", "Splash 887000006"), and adView finds them by searching
 * the window's decor view depth-first. The callback strings show the sequence load, show, close
 * and reload, and the reward tests show when a transCode is attached. Two tests drive ByteDanceAds
 * directly, skipping the SDK config.
 */
package com.sydedex.ads.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.sydedex.ads.api.HippoTests.GameListener;
import com.sydedex.ads.bean.BannerPosition;
import com.sydedex.ads.listener.IAdsListener;
import com.sydedex.ads.platform.ByteDanceAds;
import com.sydedex.ads.style.NativeExpressStyle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HippoAdsTest {
    /**
     * setUp clears it after init, so each test sees only the callbacks from its own ads.
     */
    private final List<String> calls = new ArrayList<>();
    private final GameListener listener = HippoTests.listener(calls);
    private Activity game;

    @Before
    public void setUp() {
        HippoTests.begin();
        game = HippoTests.startFromAsset(listener);
        calls.clear();
    }

    @After
    public void tearDown() {
        HippoTests.reset();
    }

    /** The placeholder view the ad stand-in shows with this text, or null. */
    private static TextView adView(View view, String text) {
        // Checks the view itself first, then its children in order, and returns the first match;
        // this is a depth-first search.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        // The instanceof check in the loop condition ends the loop at once for views that are not
        // ViewGroups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = adView(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private TextView adView(String text) {
        return adView(game.getWindow().getDecorView(), text);
    }

    @Test
    public void interstitialAndFullScreenVideoLoadShowCloseAndLoadAgain() {
        HippoAdSdk.loadInterstitialAds("interstitial_main");
        HippoAdSdk.loadFullScreenVideoAds("fullscreen_main");
        // Both ads report as loaded at once, with no idling between load and isLoaded.
        assertTrue(HippoAdSdk.isLoaded("interstitial_main"));
        assertTrue(HippoAdSdk.isLoaded("fullscreen_main"));
        // Closing an ad reloads its placement, which is why a Loaded callback follows each Closed
        // one.
        HippoAdSdk.showInterstitialAds("interstitial_main", game);
        HippoAdSdk.showFullScreenVideoAds("fullscreen_main", game);

        // Both units of the interstitial (ByteDance, Kuaishou) load; the first shows.
        assertEquals(Arrays.asList("hippoAdsLoaded interstitial_main interstitial",
                "hippoAdsLoaded interstitial_main interstitial", "hippoAdsLoaded fullscreen_main fullScreenVideo",
                "hippoAdsShown interstitial_main interstitial", "hippoAdsClosed interstitial_main interstitial ",
                "hippoAdsLoaded interstitial_main interstitial", "hippoAdsShown fullscreen_main fullScreenVideo",
                "hippoAdsVideoComplete fullscreen_main fullScreenVideo ",
                "hippoAdsClosed fullscreen_main fullScreenVideo ", "hippoAdsLoaded fullscreen_main fullScreenVideo"),
                calls);
        // A placement id the config does not hold gives false rather than an error.
        assertFalse(HippoAdSdk.isLoaded("no_such_ad"));
    }

    @Test
    public void bannerAndNativeExpressShowWhereAskedAndHide() {
        HippoAdSdk.loadBannerAds("banner_main");
        HippoAdSdk.loadNativeExpressAd("native_main", 300, 150, new NativeExpressStyle());
        HippoAdSdk.showBannerAds(game, "banner_main", BannerPosition.TOP);
        // Set before showing; the x and y become the card's leftMargin and topMargin, here 40 and
        // 120.
        HippoAdSdk.setNativeExpressPosition("native_main", 40, 120);
        HippoAdSdk.showNativeExpressAd("native_main", game);
        // Adding the views is posted to the main looper, so idling is needed before searching for
        // them.
        HippoTests.idle();

        TextView banner = adView("Ad 945000001");
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        // The click comes back as hippoAdsClicked for the banner placement.
        banner.performClick();
        // The native express ad's view is wrapped in a CardView, which is attached directly to the
        // decor view.
        View card = (View) adView("Ad 945000002").getParent();
        assertTrue(card instanceof CardView);
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) card.getLayoutParams();
        assertEquals(Arrays.asList(40, 120), Arrays.asList(place.leftMargin, place.topMargin));
        assertEquals(game.getWindow().getDecorView(), card.getParent());
        // A shown native express ad is used up.
        assertFalse(HippoAdSdk.isLoaded("native_main"));

        HippoAdSdk.hideBanner();
        HippoAdSdk.hideNativeExpressAd();
        assertNull(banner.getParent());
        // Hiding the banner detaches it, while hiding the native ad empties the card and reports
        // Closed, followed by a reload.
        assertEquals(0, ((ViewGroup) card).getChildCount());
        assertEquals(Arrays.asList("hippoAdsLoaded banner_main banner", "hippoAdsLoaded native_main nativeExpressAd",
                "hippoAdsShown banner_main banner", "hippoAdsShown native_main nativeExpressAd",
                "hippoAdsClicked banner_main banner", "hippoAdsClosed native_main nativeExpressAd ",
                "hippoAdsLoaded native_main nativeExpressAd"), calls);
    }

    @Test
    public void theSplashCoversTheGameUntilItsTimeIsOver() {
        HippoAdSdk.loadAndShowSplashAd("splash_main");
        HippoTests.idle();
        TextView splash = adView("Splash 887000006");
        assertTrue(splash.isAttachedToWindow());
        // Advancing the main looper by 5 seconds lets the splash run out its time, detach itself
        // and report Closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertNull(splash.getParent());
        assertEquals(Arrays.asList("hippoAdsLoaded splash_main splash", "hippoAdsShown splash_main splash",
                "hippoAdsClosed splash_main splash "), calls);
    }

    @Test
    public void theRewardCarriesATransCodeOnlyWhenVerifiedForAUser() {
        // Sets ByteDanceAds' static media-extra map back to null before the first reward load.
        ReflectionHelpers.setStaticField(ByteDanceAds.class, "sMediaExtraJsons", null);
        // First play: a user id without verification.
        HippoAdSdk.setUserId("player-42");
        HippoAdSdk.loadRewardVideoAds("reward_main");
        HippoAdSdk.showRewardVideoAds("reward_main", game);
        HippoAdSdk.setUserId(null);
        // Second play: verification without a user id; neither play attaches a transCode.
        HippoAdSdk.setShouldVerifyRewarded();
        HippoAdSdk.showRewardVideoAds("reward_main", game);
        // Both units (ByteDance, Kuaishou) load; ByteDance plays, with no trans code for a user id alone
        // nor for verification without a user id.
        List<String> play = Arrays.asList("hippoAdsShown reward_main rewardVideo",
                "hippoAdsVideoComplete reward_main rewardVideo ", "hippoAdsClosed reward_main rewardVideo ",
                "hippoAdsLoaded reward_main rewardVideo");
        assertEquals(Arrays.asList("hippoAdsLoaded reward_main rewardVideo", "hippoAdsLoaded reward_main rewardVideo"),
                calls.subList(0, 2));
        assertEquals(play, calls.subList(2, 6));
        assertEquals(play, calls.subList(6, 10));

        calls.clear();
        // Third play: a user id together with verification.
        HippoAdSdk.setUserId("player-42");
        HippoAdSdk.loadRewardVideoAds("reward_main");
        HippoAdSdk.showRewardVideoAds("reward_main", game);
        // Index 3 is the completion callback, which now carries a JSON argument whose transCode is
        // 32 lowercase hex digits.
        String complete = calls.get(3);
        assertTrue(complete, complete.matches(
                "hippoAdsVideoComplete reward_main rewardVideo \\{\"transCode\":\"[0-9a-f]{32}\"}"));
        // The close callback carries the same transCode argument as the completion.
        assertEquals(complete.replace("hippoAdsVideoComplete", "hippoAdsClosed"), calls.get(4));
    }

    @Test
    public void eachPlacementShowsItsOwnBannerAndNativeExpressAd() {
        ByteDanceAds ads = new ByteDanceAds();
        ads.init(game, "5001001", "", "Hippo Example");
        // Loads two banners and two native ads; each native id is the banner id plus "9", for
        // example 9450000119.
        for (String id : new String[]{"945000011", "945000012"}) {
            ads.loadBanner("banner", id, 320, 57, listener);
            ads.loadNativeExpressAd("native", id + "9", 300, 150, new NativeExpressStyle(), listener);
        }
        // Only the first native ad gets a position, yet the assertions find both the positioned
        // banner and the second, unpositioned native ad.
        ads.setNativeExpressPosition("9450000119", 0, 0, listener);
        ads.showBanner(game, "banner", "945000011", BannerPosition.TOP, listener);
        ads.showNativeExpressAd(game, "native", "9450000119", listener);
        ads.showNativeExpressAd(game, "native", "9450000129", listener);
        HippoTests.idle();

        assertNotNull(adView("Ad 945000011"));
        assertNotNull(adView("Ad 9450000129"));
    }

    @Test
    public void aRewardThatVerificationRejectsIsNotGranted() {
        HippoAdSdk.setShouldVerifyRewarded();
        HippoAdSdk.loadRewardVideoAds("reward_main");
        // Replaces the loaded ByteDance reward for unit 945000004 with one that reports a failed
        // verification as soon as it is shown.
        Map<String, TTRewardVideoAd> loaded = ReflectionHelpers.getStaticField(ByteDanceAds.class, "sLoadedTTRewardVideoAd");
        loaded.put("945000004", new TTRewardVideoAd() {
            private RewardAdInteractionListener play;

            @Override
            public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
                play = listener;
            }

            @Override
            public void showRewardVideoAd(Activity activity) {
                play.onRewardVerify(false, 0, "reward");
            }
        });
        calls.clear();
        HippoAdSdk.showRewardVideoAds("reward_main", game);
        // A rejected verification produces no callback at all, not even Shown or Closed.
        assertEquals(Collections.emptyList(), calls);
    }

    @Test
    public void aNativeExpressAdFailingUnderTheApplicationContextReachesTheListener() {
        ByteDanceAds ads = new ByteDanceAds();
        // Initialised with the application context instead of an activity.
        ads.init(game.getApplication(), "5001001", "", "Hippo Example");
        // The listener throws, which also keeps the failed load from being retried.
        IAdsListener throwing = (IAdsListener) Proxy.newProxyInstance(IAdsListener.class.getClassLoader(),
                new Class<?>[]{IAdsListener.class}, (proxy, method, args) -> {
                    throw new IllegalStateException(method.getName());
                });
        try {
            // The empty unit id makes the load fail, and the listener's exception from
            // hippoAdsError propagates out of the call; fail() is reached only if it does not.
            ads.loadNativeExpressAd("native_main", "", 300, 150, new NativeExpressStyle(), throwing);
            fail();
        } catch (IllegalStateException e) {
            assertEquals("hippoAdsError", e.getMessage());
        }
    }
}
