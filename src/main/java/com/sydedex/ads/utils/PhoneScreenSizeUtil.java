package com.sydedex.ads.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen size in dp, the unit the ad platforms take ad view sizes in.
 */
public class PhoneScreenSizeUtil {
    private int width;
    private int height;

    /**
     * Width and height stay 0 until this runs.
     */
    public void screenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Truncated toward zero, e.g. 1080 px at density 2.75 gives 392 dp, not 392.7.
        width = (int) (metrics.widthPixels / metrics.density);
        height = (int) (metrics.heightPixels / metrics.density);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
