package com.ss.union.sdk.common.cache;

import android.content.Context;

import java.io.File;

public class CacheCleaner {
    /**
     * Deletes the temp files that an interrupted NetworkUtils.downloadFile left in the cache dir.
     */
    public static void clearCache(Context context) {
        File[] files = context.getCacheDir().listFiles();
        // listFiles gives null when the cache dir can't be listed.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only names of this form are removed. All other cache files stay.
            if (file.getName().startsWith("tempimage") && file.getName().endsWith(".tmp")) {
                file.delete();
            }
        }
    }
}
