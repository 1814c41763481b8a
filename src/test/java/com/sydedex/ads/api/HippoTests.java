package com.sydedex.ads.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.sdk.android.man.MANServiceProvider;
import com.ss.union.SsUnionTests;
import com.sydedex.ads.listener.IAdsListener;
import com.sydedex.ads.listener.IHippoSDKInitListener;
import com.sydedex.ads.listener.IRecordListener;
import com.sydedex.ads.listener.IShareListener;
import com.sydedex.ads.platform.base.BaseAnalytics;

import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the Hippo SDK tests share: a game that started the SDK from its config asset, a game
 * listener that notes what it hears, and putting the SDK's static settings back.
 */
public class HippoTests {
    /** The events that reached the remote analytics (the MAN stand-in). */
    public static final List<Map<String, String>> HITS =
            MANServiceProvider.getService().getMANAnalytics().getDefaultTracker().hits;
    /**
     * Read once at class load, so reset can restore the default after tests point the SDK at a
     * local server.
     */
    private static final String CONFIG_URL = ConstantConfig.configUrl;
    private static List<BaseAnalytics> analyticsBefore;

    /** Call first: notes the analytics that are there before the test's init adds its own. */
    public static void begin() {
        // A copy, so the analytics that init adds later are not part of it.
        analyticsBefore = new ArrayList<>(HippoReport.sAnalytics);
    }

    public static void reset() {
        // Removes every analytics added since begin, including those the init added.
        HippoReport.sAnalytics.retainAll(analyticsBefore);
        ConstantConfig.isGetJsonConfigFromLocal = false;
        ConstantConfig.userId = null;
        ConstantConfig.shouldVerifyRewarded = false;
        ConstantConfig.configUrl = CONFIG_URL;
        SsUnionTests.reset();
    }

    /** A game activity that has started the SDK with the config in its assets. */
    public static Activity startFromAsset(GameListener listener) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        HippoAdSdk.setJsonConfigFromLocal();
        HippoAdSdk.setAdsListener(listener);
        HippoAdSdk.init(game, listener);
        idle();
        return game;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A game's listener of every kind. */
    public interface GameListener extends IHippoSDKInitListener, IAdsListener, IShareListener, IRecordListener {
    }

    /** A game listener that notes each call with its arguments, e.g. "hippoAdsLoaded banner_main banner". */
    public static GameListener listener(final List<String> calls) {
        return (GameListener) Proxy.newProxyInstance(GameListener.class.getClassLoader(),
                new Class<?>[]{GameListener.class}, (proxy, method, args) -> {
                    // Object methods are answered here so the proxy can be compared, hashed and
                    // printed, with toString giving "game".
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "game";
                    }
                    StringBuilder call = new StringBuilder(method.getName());
                    // args is null for methods without parameters.
                    for (Object arg : args == null ? new Object[0] : args) {
                        // A null argument prints as "null".
                        call.append(' ').append(arg);
                    }
                    calls.add(call.toString());
                    // Every listener method has to return void or an object type, because null
                    // returned for a primitive would throw.
                    return null;
                });
    }
}
