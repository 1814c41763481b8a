/*
 * Process and package lookups that turn every failure into false or null instead of throwing.
 */
package com.ss.union.gamecommon.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import java.util.List;

public class ToolUtils {
    /**
     * True in the app's push (message) process, whose name ends with ":push".
     */
    public static boolean isMessageProcess(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            // The system can return null here, and that counts as not the push process.
            if (processes == null) {
                return false;
            }
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // The entry whose pid matches this process decides the answer. If no entry
                // matches, the method falls through to false.
                if (info.pid == pid) {
                    return info.processName != null && info.processName.endsWith(":push");
                }
            }
        } catch (Exception e) {
            // Logger.d prints only in debug mode, so these failures are normally silent.
            Logger.d("ToolUtils", "process name " + e);
        }
        return false;
    }

    /**
     * The package's launch intent, or null when it has none.
     */
    public static Intent getLaunchIntentForPackage(Context context, String packageName) {
        // Any exception, for example from a null context, gives null, the same result as a package
        // with no launch activity.
        try {
            return context.getPackageManager().getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
            return null;
        }
    }
}
