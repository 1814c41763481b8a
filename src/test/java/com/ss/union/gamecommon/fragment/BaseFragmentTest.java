/*
 * Drives a BaseFragment subclass through its host activity's lifecycle and checks the viewReady,
 * resumed and destroyed fields it keeps. It also checks the marker the fragment writes into saved
 * state.
 */
package com.ss.union.gamecommon.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {
    /**
     * A plain View is enough for the view-created path to run; a fragment class must be public and
     * static for the fragment manager to re-create it.
     */
    public static class ShownFragment extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(getActivity());
        }
    }

    @Test
    public void flagsFollowTheLifecycleAndSavedStateCarriesTheMarker() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        ShownFragment fragment = new ShownFragment();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, "shown").commit();
        // Runs the commit now instead of on a later looper turn, so the flags can be checked
        // straight away.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        assertTrue(fragment.viewReady && fragment.resumed);
        assertFalse(fragment.destroyed);

        Bundle saved = new Bundle();
        fragment.onSaveInstanceState(saved);
        // Saved state must carry this key set to true.
        assertTrue(saved.getBoolean("WORKAROUND_FOR_BUG_19917_KEY"));

        controller.pause();
        // resumed stays true through pause and clears only on stop.
        assertTrue(fragment.resumed);
        controller.stop();
        assertFalse(fragment.resumed);
        controller.destroy();
        assertTrue(fragment.destroyed);
        // Destroy both sets destroyed and clears viewReady.
        assertFalse(fragment.viewReady);
    }
}
