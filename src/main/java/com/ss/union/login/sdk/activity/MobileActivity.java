/*
 * Hosts a fragment chosen by a flow type read from the launch intent. initViews reads the flow
 * type, which defaults to FLOW_LOGIN, and an optional transparent-background flag, then
 * handleFlowType acts on the flow. replaceFragment swaps fragments in the fragment_container view.
 * Permission results are passed on to a ScreenRecordFragment shown there. Back presses go first to
 * BackHandlerHelper, then to the fragment back stack, and finally finish the activity through
 * ActivityFinisher.
 */
package com.ss.union.login.sdk.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.WindowManager;

import com.ss.union.gamecommon.util.BackHandlerHelper;
import com.ss.union.gamecommon.util.ResourcesId;
import com.ss.union.login.sdk.helper.ActivityFinisher;
import com.ss.union.sdk.article.base.activity.BaseActivity;
import com.ss.union.sdk.videoshare.screenrecord.ScreenRecordFragment;

public class MobileActivity extends BaseActivity {

    /**
     * Used as the default when the intent carries no flow type; handleFlowType gives it no case of
     * its own.
     */
    public static final int FLOW_LOGIN = 2;
    public static final int FLOW_SCREEN_RECORD = 16;
    public static final String KEY_IS_BG_TRANSPARENT = "bg_transparent";
    public static final String BUNDLE_FLOW_TYPE = "flow_type";

    public static final String TAG = "MobileActivity";

    @Override
    public int getLayoutResId() {
        return ResourcesId.inst().getId("layout", "mobile_activity");
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "onNewIntent: ");
    }

    @Override
    public void initViews() {
        super.initViews();
        Log.e(TAG, "init: 执行初始化");
        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the fragment content
        // stays visible above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        int flowType = getIntent().getIntExtra(BUNDLE_FLOW_TYPE, FLOW_LOGIN);
        boolean isBgTransparent = getIntent().getBooleanExtra(KEY_IS_BG_TRANSPARENT, false);
        if(isBgTransparent){
            getWindow().setBackgroundDrawableResource(ResourcesId.inst().getId("color", "transparent"));
        }
        handleFlowType(flowType);
    }

    private void handleFlowType(int flowType) {
        switch (flowType) {
            case FLOW_SCREEN_RECORD:
                showFragment(new ScreenRecordFragment());
                break;
            // Login and every unrecognised flow end here at once with RESULT_OK, without showing
            // any fragment.
            default:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    public void showFragment(Fragment fragment) {
        replaceFragment(fragment, false);
    }

    public void replaceFragment(Fragment fragment, boolean popCurrent) {
        // With the container empty, the first fragment goes in without animation or back-stack
        // entry, whatever popCurrent says.
        if (getSupportFragmentManager().findFragmentById(ResourcesId.inst().getId("id", "fragment_container")) == null) {
            getSupportFragmentManager().beginTransaction().replace(ResourcesId.inst().getId("id", "fragment_container"), fragment, fragment.getClass().getSimpleName()).commitAllowingStateLoss();
            return;
        }
        // With popCurrent set and a back-stack entry present, the given fragment is not shown and
        // the previous entry returns instead.
        if (popCurrent && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            popBackStack();
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Enter and exit slide toward the left; the pop pair slides the other way for back
        // navigation.
        transaction.setCustomAnimations(ResourcesId.inst().getId("anim", "slide_in_right"), ResourcesId.inst().getId("anim", "slide_out_left"), ResourcesId.inst().getId("anim", "slide_in_left"), ResourcesId.inst().getId("anim", "slide_out_right"));
        transaction.replace(ResourcesId.inst().getId("id", "fragment_container"), fragment, fragment.getClass().getSimpleName());
        // commitAllowingStateLoss lets the commit run after onSaveInstanceState, but the change is
        // lost if the activity state is later restored.
        transaction.commitAllowingStateLoss();
    }

    public void popBackStack() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // support-v4 r7 fragments get no permission results: the one in fragment_container is handed them.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a ScreenRecordFragment in the container receives the forwarded result; any other
        // fragment there gets nothing from this method.
        Fragment fragment = getSupportFragmentManager().findFragmentById(ResourcesId.inst().getId("id", "fragment_container"));
        if (fragment instanceof ScreenRecordFragment) {
            ((ScreenRecordFragment) fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // A true result means a handler consumed the press, and nothing else happens.
        if (!BackHandlerHelper.handleBackPress(this)) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                setResult(RESULT_OK);
                // With an empty back stack the activity finishes with RESULT_OK, and
                // ActivityFinisher may relaunch the app when this is the task root.
                ActivityFinisher.finishActivity(this, true, true);
            } else {
                super.onBackPressed();
            }
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "MobileActivity onDestroy: ");
    }
}
