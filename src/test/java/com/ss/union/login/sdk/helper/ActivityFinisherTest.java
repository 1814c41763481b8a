/*
 * Covers ActivityFinisher.finishActivity. A task-root activity is finished and, when the package
 * has a launcher activity and both flags are true, the app's launch intent is started as well. In
 * every other case shown, the activity is only finished. Robolectric's package manager knows no
 * launcher until addLauncher registers one, which is how the launch-intent case is switched on.
 */
package com.ss.union.login.sdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityFinisherTest {
    /**
     * setup() brings the activity to resumed, and the task-root flag is set on its shadow.
     */
    private Activity start(boolean taskRoot) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity).setIsTaskRoot(taskRoot);
        return activity;
    }

    /**
     * Registers an activity with a MAIN/LAUNCHER filter in the app's own package, so the package
     * manager can resolve a launch intent for it.
     */
    private ComponentName addLauncher(Activity activity) {
        ComponentName launcher = new ComponentName(activity.getPackageName(), "com.example.GameActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        return launcher;
    }

    @Test
    public void taskRootFinishesAndRelaunchesTheApp() {
        Activity activity = start(true);
        ComponentName launcher = addLauncher(activity);
        ActivityFinisher.finishActivity(activity, true, true);
        assertTrue(activity.isFinishing());
        // The relaunch targets the registered launcher component.
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());

        // An activity already finishing is neither finished again nor relaunched.
        ActivityFinisher.finishActivity(activity, true, true);
        // getNextStartedActivity consumes the intent it returns, so null here means the second
        // call started nothing new.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A null activity is accepted without throwing.
        ActivityFinisher.finishActivity(null, true, true);
    }

    @Test
    public void otherCasesOnlyFinish() {
        // An app without a launch intent.
        Activity activity = start(true);
        ActivityFinisher.finishActivity(activity, true, true);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A launcher now exists, but the next activity is not the task root, so nothing is
        // relaunched.
        addLauncher(activity);
        activity = start(false);
        ActivityFinisher.finishActivity(activity, true, true);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity = start(true);
        // The activity is the task root, but with both flags false only the finish happens.
        ActivityFinisher.finishActivity(activity, false, false);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
