/*
 * View helpers that do nothing when given a null view, a null context or empty text.
 */
package com.ss.union.gamecommon.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

public class UIUtils {
    /**
     * Sets a background drawable and keeps the padding the view had before.
     */
    public static void setViewBackgroundWithPadding(View view, int resId) {
        if (view == null) {
            return;
        }
        // The padding is saved first because a background drawable that has its own padding
        // replaces the view's padding.
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackgroundResource(resId);
        view.setPadding(left, top, right, bottom);
    }

    public static void displayToast(Context context, String text) {
        // TextUtils.isEmpty treats both null and zero-length text as empty.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
