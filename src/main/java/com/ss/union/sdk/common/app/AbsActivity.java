package com.ss.union.sdk.common.app;

import android.support.v4.app.FragmentActivity;

/**
 * The SDK's base activity: a support-library FragmentActivity.
 */
public class AbsActivity extends FragmentActivity {
}
