package com.ss.union.sdk.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A FrameLayout that reports horizontal swipes over its content to an OnSwipeListener; the
 * touches still reach the children.
 */
public class SwipeOverlayFrameLayout extends FrameLayout {
    public interface OnSwipeListener {
        /**
         * A swipe in from the left: the finger moves to the right. True when it was consumed.
         */
        boolean onSwipeLeft();

        /**
         * A swipe in from the right: the finger moves to the left. True when it was consumed.
         */
        boolean onSwipeRight();
    }

    private OnSwipeListener listener;
    private final float minDistance;
    private float downX;
    private float downY;

    public SwipeOverlayFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 80dp in pixels, for example 240 px at density 3.0.
        minDistance = 80 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children always get the event first, so swipe detection never takes touches away from
        // them.
        boolean handled = super.dispatchTouchEvent(ev);
        if (listener == null) {
            return handled;
        }
        // Only down and up matter. The swipe is measured between the point where the finger went
        // down and the point where it lifted.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            // A swipe is horizontal: at least minDistance wide and twice as wide as it is high.
            if (Math.abs(dx) >= minDistance && Math.abs(dx) > 2 * Math.abs(ev.getY() - downY)) {
                // A finger moving right (dx > 0) counts as a swipe in from the left. The child's
                // handling still counts when the listener declines.
                return (dx > 0 ? listener.onSwipeLeft() : listener.onSwipeRight()) || handled;
            }
        }
        // Keep receiving the gesture even when no child takes it.
        return true;
    }
}
