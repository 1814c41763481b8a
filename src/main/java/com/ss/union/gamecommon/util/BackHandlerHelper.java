package com.ss.union.gamecommon.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Offers Back to the fragment shown in the "fragment_container" view first.
 */
public class BackHandlerHelper {
    public interface FragmentBackHandler {
        /**
         * True when the fragment consumed Back.
         */
        boolean onBackPressed();
    }

    public static boolean handleBackPress(FragmentActivity activity) {
        if (activity == null) {
            return false;
        }
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentById(ResourcesId.inst().getId("id", "fragment_container"));
        // A hidden or detached fragment is passed over. False lets the activity handle Back
        // itself.
        return fragment instanceof FragmentBackHandler && fragment.isAdded() && !fragment.isHidden()
                && ((FragmentBackHandler) fragment).onBackPressed();
    }
}
