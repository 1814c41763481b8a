// Part of the ByteDance ad SDK stand-in (see TTAdSdk): the placeholder view an ad shows, a yellow
// box with black text, sized in dp when a size is asked for. It reports when it is attached to a
// window (shown) and when it is clicked.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

final class StandInAdView {
    interface Callbacks {
        void shown(View view);

        void clicked(View view);
    }

    static View create(Context context, String text, float widthDp, float heightDp, final Callbacks callbacks) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.rgb(255, 204, 0));
        float density = context.getResources().getDisplayMetrics().density;
        view.setMinimumWidth((int) (widthDp * density));
        view.setMinimumHeight((int) (heightDp * density));
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                callbacks.shown(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.clicked(v);
            }
        });
        return view;
    }
}
