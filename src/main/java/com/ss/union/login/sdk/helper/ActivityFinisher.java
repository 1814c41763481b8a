/*
 * Finishes an activity, doing nothing for a null activity or one already finishing. When
 * unlockOrientation is set and the activity is its task's root, the package launch intent is
 * fetched before finish and started right after it. Otherwise doUnlockTweak plays a slide-left
 * transition.
 */
package com.ss.union.login.sdk.helper;

import android.app.Activity;
import android.content.Intent;

import com.ss.union.gamecommon.util.ResourcesId;
import com.ss.union.gamecommon.util.ToolUtils;

public final class ActivityFinisher {
    public static void finishActivity(Activity activity, boolean doUnlockTweak, boolean unlockOrientation) {
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }

        Intent launchIntent = null;
        if (unlockOrientation && activity.isTaskRoot()) {
            launchIntent = ToolUtils.getLaunchIntentForPackage(activity, activity.getPackageName());
        }

        activity.finish();
        if (launchIntent != null) {
            activity.startActivity(launchIntent);
        } else if (doUnlockTweak) {
            activity.overridePendingTransition(ResourcesId.inst().getId("anim", "slide_in_left"),
                    ResourcesId.inst().getId("anim", "slide_out_right"));
        }
    }
}
