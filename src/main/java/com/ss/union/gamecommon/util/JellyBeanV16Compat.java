/*
 * Picks one implementation by API level when the class loads and routes the static getTotalMem and
 * setViewBackground calls to it, so callers need no version check. On API 16 and up the newer
 * Android calls are used; below that, total memory reads as 0 and backgrounds go through
 * setBackgroundDrawable.
 */
package com.ss.union.gamecommon.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * 获取内存信息的总内存
 */
public class JellyBeanV16Compat {

    static final BaseImpl IMPL = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? new V16Impl() :
            new BaseImpl();

    private static class BaseImpl{
        /**
         * Below API 16 this returns 0, so a 0 result means the total was not read.
         */
        public long getTotalMem(ActivityManager.MemoryInfo memoryInfo){
            return 0;
        }
        public void setViewBackground(View view, Drawable drawable) {
            view.setBackgroundDrawable(drawable);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static class V16Impl extends BaseImpl {
        @Override
        public long getTotalMem(ActivityManager.MemoryInfo memoryInfo){
            return memoryInfo.totalMem;
        }

        @Override
        public void setViewBackground(View view, Drawable drawable) {
            try {
                // If setBackground throws anything, setBackgroundDrawable is tried instead so the
                // background is still applied.
                view.setBackground(drawable);
            } catch (Throwable e) {
                view.setBackgroundDrawable(drawable);
            }
        }
    }


    public static long getTotalMem(ActivityManager.MemoryInfo memoryInfo){
        return IMPL.getTotalMem(memoryInfo);
    }

    /**
     * 对View设置背景drawable
     */
    public static void setViewBackground(View view, Drawable drawable) {
        IMPL.setViewBackground(view, drawable);
    }

}
