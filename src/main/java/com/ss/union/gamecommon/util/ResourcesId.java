package com.ss.union.gamecommon.util;

import android.content.Context;

/**
 * Resource ids looked up by type and name in the app's package; 0 until init or when missing.
 */
public class ResourcesId {
    private static final ResourcesId INSTANCE = new ResourcesId();
    private Context context;

    public static ResourcesId inst() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept, so a passed Activity is not held.
        this.context = context.getApplicationContext();
    }

    public int getId(String type, String name) {
        Context ctx = context;
        // Before init, every lookup gives 0.
        if (ctx == null) {
            return 0;
        }
        // getIdentifier gives 0 for a name that does not exist.
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }
}
