package com.galvera.Galvera.app;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * Facts about the host app.
 */
public final class AppInfo {

	/**
	 * A build that is not debuggable; with no activity there is nothing to tell, and it counts as a
	 * release build.
	 */
	public static boolean isReleaseBuild(Activity activity) {
		// No activity counts as release; with one, release when FLAG_DEBUGGABLE is clear.
		return activity == null || (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
	}

	/**
	 * Base64 of the SHA-1 of the app's signing certificate.
	 */
	public static String getKeyHash(Activity activity) throws Exception {
		// Only the first signing certificate is hashed.
		byte[] cert = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
		// NO_WRAP keeps it on one line; the 20 bytes of SHA-1 give 28 characters.
		return Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(cert), Base64.NO_WRAP);
	}

	public static String getPackageName(Activity activity) {
		return activity.getPackageName();
	}

	public static String getInstallerPackageName(Activity activity) {
		// Null when the installer is not known, as for an app installed by hand.
		return activity.getPackageManager().getInstallerPackageName(activity.getPackageName());
	}
}
