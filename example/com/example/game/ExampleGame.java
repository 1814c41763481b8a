/*
 * Drives GameActivity under Robolectric as a scripted session. Each phase prints a heading through
 * step, calls one of the game's actions, and runs the main looper with idle so posted work
 * finishes before the next phase. Analytics hits are read from the default tracker's hits list:
 * printedHits marks how many were already seen, and printHits prints only the newer ones. The
 * share phase plays the other app's part: it builds the entry activity with a response bundle and
 * follows the intent that activity starts back into the game.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.sdk.android.man.MANServiceProvider;
import com.bytedance.sdk.account.open.aweme.impl.TTOpenApiFactory;
import com.bytedance.sdk.account.open.aweme.share.Share;
import com.ss.union.sdk.videoshare.activity.BdEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * Runs the example game under Robolectric on the stand-ins, and plays the device's part: it starts
 * the game, presses its buttons one after the other, and answers as DouYin. Not a test of the
 * suite; README: mvn -q test -Dtest=ExampleGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    private static void step(String what) {
        System.out.println();
        System.out.println("> " + what);
    }

    /**
     * Held as a reference to the tracker's own list, so hits added later show up in it without
     * reading it again.
     */
    private static final List<Map<String, String>> HITS =
            MANServiceProvider.getService().getMANAnalytics().getDefaultTracker().hits;
    private static int printedHits;

    /** The events that reached the analytics (the MAN stand-in) since the last print. */
    private static void printHits() {
        // Prints from printedHits up to the current size; with printedHits 3 and five hits, it
        // prints hits 3 and 4, and the next line sets printedHits to 5.
        for (Map<String, String> hit : HITS.subList(printedHits, HITS.size())) {
            System.out.println("[MAN analytics stand-in] " + hit);
        }
        printedHits = HITS.size();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void play() {
        step("start the game (HippoAdSdk.init with the local config, initRecorder, onAppResume)");
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        idle();
        printHits();

        step("load every ad type");
        // Marks the hits so far as seen without printing them; the load, show, hide and splash
        // phases print no hits.
        printedHits = HITS.size();
        game.loadAds();
        idle();

        step("check and show them (banner at the bottom, native express at 40,120)");
        game.showAds();
        idle();

        step("hide the banner and the native express ad");
        game.hideAds();
        idle();

        step("splash ad, shown until its time is over");
        game.showSplash();
        idle();
        // Moves the main looper's clock 5 seconds ahead so the delayed work the splash queued gets
        // to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        step("custom events, with and without a JSON map");
        printedHits = HITS.size();
        game.finishLevel(2);
        printHits();

        step("record the screen through Galvera");
        game.startRecording();
        game.stopRecording();

        step("share the recording to DouYin (the device has DouYin installed)");
        TTOpenApiFactory.setAppState(true, true);
        game.shareRecording();
        // The share request the game's shareRecording call produced, read back to print its state
        // and the entry it answers to.
        Share.Request request = TTOpenApiFactory.lastShare();
        System.out.println("[DouYin stand-in] got a share of " + request.mState + ", answers to " + request.callerLocalEntry);

        step("DouYin answers: shared");
        Bundle answer = new Bundle();
        new Share.Response().toBundle(answer);
        BdEntryActivity entry = Robolectric.buildActivity(BdEntryActivity.class, new Intent().putExtras(answer)).create().get();
        // The intent the entry activity started on receiving the answer; its component names the
        // game's response activity.
        Intent back = shadowOf(entry).getNextStartedActivity();
        System.out.println("[device] starts " + back.getComponent().getClassName());
        // Creating that activity with the intent delivers the answer to onHPShareResponse.
        Robolectric.buildActivity(GameShareRespActivity.class, back).create();

        step("leave the game (onAppPause)");
        printedHits = HITS.size();
        // Pausing runs onPause and so onAppPause; the hits it causes are printed next.
        controller.pause().stop().destroy();
        printHits();
        System.out.println();
    }
}
