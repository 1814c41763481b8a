/*
 * Base screen for the SDK's activities. onCreate requests a titleless fullscreen window before
 * inflating the layout, then takes the SdkAppData singleton, so SdkAppData.init must have run
 * first. initViews finds the root, title bar, overlay and swipe views by resource name through
 * ResourcesId and wires back-button and swipe-back handling. Each resume compares the activity's
 * night flag with SdkAppData and, when they differ, reapplies day or night resources. Subclasses
 * change behaviour through the protected hooks for layout, back animation mode, swipe direction
 * and background colors.
 */
package com.ss.union.sdk.article.base.activity;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourcesId;
import com.ss.union.gamecommon.util.UIUtils;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.sdk.article.base.SdkAppData;
import com.ss.union.sdk.common.app.AbsActivity;
import com.ss.union.sdk.common.ui.view.SwipeOverlayFrameLayout;

public class BaseActivity extends AbsActivity {

    /**
     * DEFAULT and ACTIVITY share the value 0; mode 2 has no constant, yet initViews and applyTheme
     * accept it.
     */
    public static final int BACK_ANIMATION_DEFAULT = 0;
    public static final int BACK_ANIMATION_ACTIVITY = 0;
    public static final int BACK_ANIMATION_VIEW = 1;

    protected SdkAppData appData;
    protected View rootView;
    protected View titleBar;
    protected TextView backButton;
    protected TextView rightText;
    protected TextView titleText;
    protected ProgressBar rightProgress;
    protected View nightOverlay;
    protected SwipeOverlayFrameLayout swipeOverlay;

    private boolean pendingNightSync = false;
    protected int themeRes;

    /**
     * Starts false, so a first resume with night mode off does not call applyTheme.
     */
    protected boolean nightMode = false;
    protected int backAnimationMode;

    protected int getLayoutResId() {
        return ResourcesId.inst().getId("layout", "fragment_activity");
    }

    protected int getBackAnimationMode() {
        return BACK_ANIMATION_DEFAULT;
    }

    // Public: it overrides the framework's hidden ContextThemeWrapper.getThemeResId().
    public int getThemeResId() {
        return 0;
    }

    protected int getWindowBgColorRes() {
        return ResourcesId.inst().getId("color", "default_window_bg");
    }

    protected int getWindowBgNightColorRes() {
        return ResourcesId.inst().getId("color", "default_window_bg_night");
    }

    protected void requestCustomWindowFeature() {
        // Runs after FEATURE_NO_TITLE and before setContentView, as onCreate orders it.
        this.requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
    }

    protected boolean isSwipeBackEnabled() {
        return true;
    }

    protected boolean isSwipeBackDefault() {
        return true;
    }

    protected void onBackClicked() {
        this.onBackPressed();
    }

    /**
     * Writes only into the custom title view and does nothing until initViews has found it.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (this.titleText != null) {
            this.titleText.setText(title);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.syncNightMode();
    }

    /**
     * Reapplies the theme only on a change, so repeated resumes in the same mode cost nothing.
     */
    protected void syncNightMode() {
        boolean value = this.appData.isNightModeToggled();
        if (this.nightMode != value) {
            this.nightMode = value;
            this.applyTheme();
        }
    }

    /**
     * Mode 1 leaves the views untouched, and mode 2 only shows or hides the overlay; any other
     * mode swaps backgrounds, colors and drawables between names with and without the "_night"
     * suffix.
     */
    protected void applyTheme() {
        if (this.backAnimationMode == BACK_ANIMATION_VIEW) {
            return;
        }

        // mode 2 only toggles the night overlay
        if (this.backAnimationMode == 2) {
            if (this.nightOverlay != null) {
                if (this.nightMode) {
                    this.nightOverlay.setVisibility(View.VISIBLE);
                } else {
                    this.nightOverlay.setVisibility(View.GONE);
                }
            }
            return;
        }

        Resources resources = this.getResources();
        int windowBgRes = this.nightMode ? this.getWindowBgNightColorRes() : this.getWindowBgColorRes();
        int titleBgRes = ResourcesId.inst().getId("drawable", this.nightMode ? "bg_titlebar_night" : "bg_titlebar");
        int titleTextColorRes = ResourcesId.inst().getId("color", this.nightMode ? "title_text_color_night" : "title_text_color");
        int btnCommonRes = ResourcesId.inst().getId("drawable", this.nightMode ? "btn_common_night" : "btn_common");
        int btnBackRes = ResourcesId.inst().getId("drawable", this.nightMode ? "btn_back_night" : "btn_back");
        int btnTextColorRes = ResourcesId.inst().getId("color", this.nightMode ? "btn_common_text_night" : "btn_common_text");
        ColorStateList btnTextColors = resources.getColorStateList(btnTextColorRes);
        if (this.rootView != null) {
            this.rootView.setBackgroundResource(windowBgRes);
        }

        if (this.titleText != null) {
            this.titleText.setTextColor(resources.getColor(titleTextColorRes));
        }

        if (this.titleBar != null) {
            this.titleBar.setBackgroundResource(titleBgRes);
        }

        if (this.backButton != null) {
            // Both gates call SdkAppData, whose versions of these methods return true.
            if (this.appData.isReportAllowed()) {
                UIUtils.setViewBackgroundWithPadding(this.backButton, btnCommonRes);
            }

            this.backButton.setTextColor(btnTextColors);
            if (this.appData.isFetchAllowed()) {
                // Drawables are cleared first and then set again, so the back icon is replaced
                // rather than combined.
                this.backButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                this.backButton.setCompoundDrawablesWithIntrinsicBounds(btnBackRes, 0, 0, 0);
            }
        }

        if (this.rightText != null) {
            UIUtils.setViewBackgroundWithPadding(this.rightText, btnCommonRes);
            this.rightText.setTextColor(btnTextColors);
        }

    }

    protected void initViews() {
        // Any hook value other than 1 or 2 is normalised to 0.
        this.backAnimationMode = this.getBackAnimationMode();
        if (this.backAnimationMode != BACK_ANIMATION_VIEW && this.backAnimationMode != 2) {
            this.backAnimationMode = BACK_ANIMATION_DEFAULT;
        }

        this.rootView = this.findViewById(ResourcesId.inst().getId("id", "root_view"));
        this.titleBar = this.findViewById(ResourcesId.inst().getId("id", "title_bar"));
        this.nightOverlay = this.findViewById(ResourcesId.inst().getId("id", "night_mode_overlay"));
        if (this.titleBar != null) {
            // Looked up only inside the title bar; without one these stay null, and later code
            // null-checks them.
            this.backButton = this.titleBar.findViewById(ResourcesId.inst().getId("id", "back"));
            this.rightText = this.titleBar.findViewById(ResourcesId.inst().getId("id", "right_text"));
            this.titleText = this.titleBar.findViewById(ResourcesId.inst().getId("id", "title"));
            this.rightProgress = this.titleBar.findViewById(ResourcesId.inst().getId("id", "right_progress"));
        }

        if (this.backButton != null) {
            this.backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    BaseActivity.this.onBackClicked();
                }
            });
        }

        View swipeView = this.findViewById(ResourcesId.inst().getId("id", "swipe_overlay"));
        if (swipeView instanceof SwipeOverlayFrameLayout) {
            this.swipeOverlay = (SwipeOverlayFrameLayout) swipeView;
        }

        // isSwipeBackDefault picks the direction: when true, a left swipe goes back and a right
        // swipe is refused; when false, the reverse.
        if (this.isSwipeBackEnabled() && this.swipeOverlay != null) {
            this.swipeOverlay.setOnSwipeListener(new SwipeOverlayFrameLayout.OnSwipeListener() {
                public boolean onSwipeLeft() {
                    if (BaseActivity.this.isSwipeBackEnabled() && BaseActivity.this.isSwipeBackDefault()) {
                        BaseActivity.this.onBackPressed();
                        return true;
                    } else {
                        return false;
                    }
                }

                public boolean onSwipeRight() {
                    if (BaseActivity.this.isSwipeBackEnabled() && !BaseActivity.this.isSwipeBackDefault()) {
                        BaseActivity.this.onBackPressed();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the value is available during framework setup.
        this.themeRes = this.getThemeResId();
        super.onCreate(savedInstanceState);
        Log.e(MobileActivity.TAG, "onCreate: ");
        // Window features must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestCustomWindowFeature();
        this.setContentView(this.getLayoutResId());
        // Throws IllegalStateException if SdkAppData.init was never called; initViews comes after
        // setContentView so findViewById can see the inflated views.
        this.appData = SdkAppData.getInstance();
        this.initViews();
    }

}
