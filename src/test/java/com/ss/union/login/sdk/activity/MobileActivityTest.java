/*
 * Drives MobileActivity under Robolectric through its flows. The login flow finishes at once with
 * RESULT_OK, and the screen-record flow hosts a ScreenRecordFragment that takes Back. The tests
 * also check the base activity's title bar, its night-mode colours and its swipe-to-close overlay.
 * setUp initialises SsGameApi before any activity is built, and tearDown resets it. Night mode is
 * switched on by writing the night_mode_toggled flag into the game_app_setting preferences before
 * the activity is created, so the activity reads it while binding its views.
 */
package com.ss.union.login.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galvera.Galvera.R;
import com.ss.union.SsUnionTests;
import com.ss.union.game.sdk.SsGameApi;
import com.ss.union.sdk.videoshare.screenrecord.ScreenRecordFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MobileActivityTest {
    @Before
    public void setUp() {
        SsGameApi.init(RuntimeEnvironment.getApplication(), "1234", "client-key", "5678");
    }

    @After
    public void tearDown() {
        SsUnionTests.reset();
    }

    /**
     * Builds the launch intent for one flow; the activity picks its flow from this extra.
     */
    private static Intent flow(int flowType) {
        return new Intent(RuntimeEnvironment.getApplication(), MobileActivity.class)
                .putExtra(MobileActivity.BUNDLE_FLOW_TYPE, flowType);
    }

    /**
     * A two-event gesture: down at (fromX, 100) and, 200 ms later, up at (toX, toY), with no move
     * events in between.
     */
    private static void swipe(View view, float fromX, float toX, float toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void loginFlowFinishesWithOkOnATransparentWindow() {
        // setup() runs the whole create-start-resume sequence, and by its end the login flow has
        // already finished.
        MobileActivity login = Robolectric.buildActivity(MobileActivity.class,
                flow(MobileActivity.FLOW_LOGIN).putExtra(MobileActivity.KEY_IS_BG_TRANSPARENT, true)).setup().get();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        ColorDrawable background = (ColorDrawable) shadowOf(login.getWindow()).getBackgroundDrawable();
        // The transparent background is created from the transparent colour resource.
        assertEquals(R.color.transparent, shadowOf(background).getCreatedFromResId());

        // Without the extra the window keeps its theme's background.
        login = Robolectric.buildActivity(MobileActivity.class, flow(MobileActivity.FLOW_LOGIN)).setup().get();
        assertNull(shadowOf(login.getWindow()).getBackgroundDrawable());
    }

    @Test
    public void backGoesToTheScreenRecordFragmentFirst() {
        MobileActivity activity = Robolectric.buildActivity(MobileActivity.class,
                flow(MobileActivity.FLOW_SCREEN_RECORD)).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ScreenRecordFragment);
        // The fragment consumes Back, so the activity stays open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void baseActivityBindsTheTitleBarFollowsNightModeAndSwipesBack() {
        RuntimeEnvironment.getApplication().getSharedPreferences("game_app_setting", 0).edit()
                .putBoolean("night_mode_toggled", true).commit();
        MobileActivity activity = Robolectric.buildActivity(MobileActivity.class,
                flow(MobileActivity.FLOW_SCREEN_RECORD)).setup().get();
        // setTitle is routed into the title bar's title TextView.
        activity.setTitle("Recording");
        TextView title = activity.findViewById(R.id.title);
        assertEquals("Recording", title.getText().toString());
        assertEquals(activity.getColor(R.color.title_text_color_night), title.getCurrentTextColor());
        // Each resource checked here is the night variant, chosen because of the flag written
        // above.
        assertEquals(R.color.default_window_bg_night, shadowOf(activity.findViewById(R.id.root_view).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_titlebar_night, shadowOf(activity.findViewById(R.id.title_bar).getBackground()).getCreatedFromResId());
        TextView back = activity.findViewById(R.id.back);
        assertEquals(activity.getColor(R.color.btn_common_text_night), back.getCurrentTextColor());
        assertEquals(R.drawable.btn_common_night, shadowOf(back.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.btn_back_night, shadowOf(back.getCompoundDrawables()[0]).getCreatedFromResId());

        // Before the screen-record fragment is shown nothing holds Back: only a swipe in from the
        // left, the finger moving right, finishes the screen, through ActivityFinisher.
        activity = Robolectric.buildActivity(MobileActivity.class, flow(MobileActivity.FLOW_SCREEN_RECORD)).create().get();
        // Only create() ran, so the fragment is not attached yet when the overlay is swiped.
        View overlay = activity.findViewById(R.id.swipe_overlay);
        // This swipe moves 280 px to the left, the wrong way, and does not close the screen.
        swipe(overlay, 300, 20, 100);
        // Starts at the left edge but drops 300 px while moving only 180 px across, and does not
        // close the screen.
        swipe(overlay, 20, 200, 400);
        // Moves right only 40 px, which also does not close the screen.
        swipe(overlay, 20, 60, 100);
        assertFalse(activity.isFinishing());
        // Starts at the left edge and moves 280 px right with 20 px of drift, which closes the
        // screen.
        swipe(overlay, 20, 300, 120);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Closing sets the slide-in-left and slide-out-right pair as the pending transition.
        assertEquals(R.anim.slide_in_left, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_out_right, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }
}
