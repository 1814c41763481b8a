package com.galvera.Galvera.device;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.galvera.Galvera.communication.ActivityTracker;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Provides information about the functionality of the current device.
 * 
 */
public final class DeviceInfo
{
	/**
	 * Kept while the dialog is pending or visible so repeated calls do not stack dialogs; the
	 * dismiss listener clears it.
	 */
	private static AlertDialog alertDialog;

	/**
	 * Logs a warning and shows an alert dialog if the "Do not keep activities" developer option
	 * is turned on.
	 * 
	 * @return	true if the "Do not keep activities" option is turned on, otherwise false
	 */
	public static boolean showDoNotKeepActivitiesWarning() {
			// get activity and context objects
			Activity activity = ActivityTracker.getActivity();
			// Stays null without a tracked activity, which leaves settingValue at 0 and the method
			// returns false.
			Context globalContext = null;
			if (activity != null) {
				globalContext = activity.getBaseContext();
			}

			int settingValue = 0;

			if (globalContext != null) {
				// get the Settings class
				Class<?> settingsClass = null;
				try {
					// Settings is reached by reflection, so any lookup failure falls through to
					// the default value of 0 instead of throwing.
					settingsClass = Class.forName("android.provider.Settings");
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				if (settingsClass != null) {
					// get the nested Settings.Global (or Settings.System) class
					Class<?> settingsContainerClass = null;
					try {
						String searchClass = "android.provider.Settings$System";

						// From API 17 the always_finish_activities value is read from
						// Settings.Global; older levels read it from Settings.System.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
							searchClass = "android.provider.Settings$Global";
						}
						settingsContainerClass = Class.forName(searchClass);
					}
					catch (Exception e) {
					}
					if (settingsContainerClass != null) {
						// look up the static getInt method of the nested settings class
						Method getInt = null;
						try {
							getInt = settingsContainerClass.getMethod("getInt", ContentResolver.class, String.class, Integer.TYPE);
						}
						catch (Exception e) {
						}
						if (getInt != null) {
							try {
								// The last argument is the default, so a missing setting reads as
								// 0 and no warning is shown.
								settingValue = (Integer)getInt.invoke(null, globalContext.getContentResolver(), "always_finish_activities", 0);
							}
							catch (Exception e) {
								settingValue = 0;
							}
						}
					}
				}
			}
			// Only the exact value 1 counts as the option being on; any other value returns false.
			if (settingValue == 1) {
				// the developer has the "Do not keep activities" turned on in developer options. Write a warning for the developer.
				DeviceLog.warning("Please turn off \"Do not keep activities\" setting from Settings > Developer options");
				
				// show alert dialog if it hasn't been shown yet
				if (alertDialog == null) {
					// activity is non-null here, because settingValue can only become 1 after the
					// activity null check passed.
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("Galvera Couldn't Open");
					builder.setMessage("Please turn off \"Do not keep activities\" setting from Settings > Developer options");
					alertDialog = builder.create();
					alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// allow the dialog to be shown again
							alertDialog = null;
						}
					});
					// The dialog is created on the calling thread but shown on the UI thread; the
					// method returns true before it is displayed.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							alertDialog.show();
						}
					});
				}
				
				return true;
			}
		
		return false;
	}
	
	/**
	 * Variable for storing the screen diagonal size in inches
	 */
	private static double screenDiagonal = -1f;
	
	/**
	 * Unused in this class; keeps its initial -1.
	 */
	private static int cachedDensity = -1;

	/**
	 * Variable for storing cached screen layout
	 */
	private static int screenLayout = -1;

	private static int cachedSubtype = -1;

	/**
	 * Variable for storing current display metrics information
	 */
	private static DisplayMetrics displayMetrics;

	static {
		updateDisplayMetrics();
	}

	/**
	 * Helper method for checking the system available features for specific feature name. 
	 * 
	 * @param	context Context whose PackageManager is used for checking features
	 * @param	requiredFeature Identifier of the single feature identifier
	 * @return	true if feature was found from system available feature set, otherwise false 
	 */
	private final static boolean hasSystemFeature(Context context, String requiredFeature) {
		PackageManager pm = context.getPackageManager();
		// Linear scan over all reported features; entries with a null name, such as a GL version
		// entry, are skipped.
		for (FeatureInfo f : pm.getSystemAvailableFeatures()) {
			if (f.name != null) {
				if (f.name.equals(requiredFeature)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Get if a package is installed
	 * 
	 * @param packageName Package name
	 * @return True if the package is installed, false if it's not
	 */
	public static final boolean isPackageInstalled(String packageName) {
		Activity activity = ActivityTracker.getActivity();

		if(activity != null) {
			PackageManager pm = activity.getPackageManager();
			try {
				// Any lookup that does not throw NameNotFoundException counts as installed; with
				// no tracked activity the answer is always false.
				pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				return true;
			} catch (PackageManager.NameNotFoundException ex) {
			}
		}
		return false;
	}

	/**
	 * Check whether device has minimum screen size for a tablet
	 * @return True if the device is a tablet, false if device is not a tablet
	 */
	public static boolean isTablet() {
		double screenSize = getScreenSizeInches();
		// Strictly greater, so a computed 6.7 inch diagonal is not a tablet; with no metrics the
		// diagonal is -1 and this is false.
		if (screenSize > 6.7) {
			return true;
		}
		return false;
	}

	/**
	 * Helper method to check whether the application has been granted the given permission.
	 * 
	 * @param	context	Context used for querying package info
	 * @param	permissionName	Name of the permission that should be checked for granted status
	 * @return	True if the specified permission has been granted, false otherwise.
	 */
	private final static boolean hasPermission(Context context, String permissionName) {
		PackageManager pm = context.getPackageManager();
		return pm.checkPermission(permissionName, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Checks the screen size category of the device
	 * @return	false for a non-tablet device whose screen is larger than 5.4 inches, otherwise true
	 */
	public static boolean isSmallScreen() {
		boolean hasLargeScreen = false;
		// Per the doc: true only when the screen is at most 5.4 inches or the device counts as a
		// tablet (over 6.7 inches), so 5.5 to 6.7 inch phones return false.
		if (!isTablet() && getScreenSizeInches() > 5.4) {
			hasLargeScreen = true; 		
		}
		return !hasLargeScreen;
	}
	
	/**
	 * Helper method for determining whether the device is connected to a high speed network
	 * or not. WiFi counts as fast; mobile connections are judged by their subtype.
	 * 
	 * @return	true if high speed network connectivity is reported as available, otherwise false.  
	 */
	public static boolean isOnFastMobileNetwork() {
		NetworkInfo info = getActiveNetworkInfo();
		if (info == null) {
			return false;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			// Subtypes newer than this list, and NETWORK_TYPE_UNKNOWN, fall to false.
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				return false;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_LTE:
				return true;
			default:
				return false;
			}
		}
		// Connected types other than WiFi and mobile, e.g. ethernet or bluetooth, are not treated
		// as fast.
		return false;
	}

	/**
	 * Returns the network type string according to what is currently connected on the
	 * device. Following values may be returned:
	 * <ul>
	 * <li>wifi - WiFi connection is active</li> 
	 * <li>mobile - Mobile connection is active</li>
	 * <li>none - No active data connection</li>
	 * </ul>
	 * 
	 * @return	The current network type (wifi/mobile/none)
	 */
	public static String getNetworkType() {
		String networkType = "none";
		NetworkInfo info = getActiveNetworkInfo();
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				networkType = "wifi";
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE){
				networkType = "mobile";
			}
		}
		return networkType;
	}

	/**
	 * Returns approximate screen diagonal value in inches, averaged from a densityDpi based
	 * and an xdpi/ydpi based estimate.
	 * 
	 * @return	Approximate screen diagonal in inches. 
	 */
	public static double getScreenSizeInches() {
		// Metrics are cached after the first valid read, so rotation or display changes are not
		// picked up later.
		updateDisplayMetrics();
		if (hasDisplayMetrics()) {
			double densityWidthSquared = Math.pow((double) displayMetrics.widthPixels / displayMetrics.densityDpi, 2);
			double densityHeightSquared = Math.pow((double) displayMetrics.heightPixels / displayMetrics.densityDpi, 2);

			double dpiWidthSquared = Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2);
			double dpiHeightSquared = Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2);
			
			double densityDiagonal = Math.sqrt(densityWidthSquared + densityHeightSquared);
			double dpiDiagonal = Math.sqrt(dpiWidthSquared + dpiHeightSquared);
			
			// Example: 1080x1920 at 480 densityDpi and xdpi/ydpi near 441 gives (sqrt(2.25^2+4^2)=4.59
			// + sqrt(2.45^2+4.35^2)=4.99)/2, about 4.79 inches.
			screenDiagonal = ((densityDiagonal + dpiDiagonal) / 2f); 
		}
		
		// fall back to a default diagonal if none has been computed
		if (hasDisplayMetrics() && screenDiagonal == -1f) {
			screenDiagonal = 4.5;
		}
		return screenDiagonal;
	}
	
	/**
	 * Gets the formatted device model name including device manufacturer and model.
	 * 
	 * @return	Device manufacturer and model as a single string.
	 */
	public static String getDeviceModel() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * Returns the cached screen layout (android.content.res.Configuration.screenLayout) of the current activity.
	 * 
	 * @return	screen layout configuration parameters as integer value (see android.content.res.Configuration.screenLayout)
	 */
	public static int getScreenLayout() {
		Activity activity = ActivityTracker.getActivity();
		if (activity != null) {
			// Cached once per process, so configuration changes after the first call are ignored;
			// returns -1 while no activity has been tracked.
			if (screenLayout == -1) {
				screenLayout = activity.getResources().getConfiguration().screenLayout;
			}
		}
		return screenLayout;
	}
	
	/**
	 * Determines whether the user has active WiFi connection AND WiFi connection is connected.
	 * 
	 * @return	Returns true if WiFi is enabled and connected, otherwise false.
	 */
	public static boolean isWifiConnected() {
		NetworkInfo info = getActiveNetworkInfo();
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return info.isConnected();
			}
		}
		return false;
	}
	
	/**
	 * Gets if the device has a front camera.
	 * 
	 * @return True if the hardware has a camera on the front side of the device, FALSE if not.
	 */
	public static boolean hasFrontCamera() {
		// Throws NullPointerException when no activity is tracked; the same holds for the three
		// methods below.
		return hasSystemFeature(ActivityTracker.getActivity().getBaseContext(), PackageManager.FEATURE_CAMERA_FRONT);
	}
	
	/**
	 * Gets whether the system has microphone for audio capture.
	 * 
	 * @return True if the hardware has a microphone, false if not
	 */
	public static boolean hasMicrophone() {
		return hasSystemFeature(ActivityTracker.getActivity().getBaseContext(), PackageManager.FEATURE_MICROPHONE);
	}
	
	/**
	 * Gets if the application has proper permissions to record audio from microphone.
	 * 
	 * @return True if the application has RECORD_AUDIO permission, false if not
	 */
	public static boolean hasRecordAudioPermission() {
		return hasPermission(ActivityTracker.getActivity().getBaseContext(), Manifest.permission.RECORD_AUDIO);
	}
	
	/**
	 * Gets whether current application has required permissions for using camera or not.
	 * 
	 * @return True if the application has camera permission, false if not.
	 */
	public static boolean hasCameraPermission() {
		return hasPermission(ActivityTracker.getActivity().getBaseContext(), Manifest.permission.CAMERA);
	}
	
	/**
	 * Returns true if the device looks "rooted": built with test-keys or Superuser.apk is installed.
	 * 
	 * @return True if rooted (jailbroken), otherwise false.
	 */
	public static boolean isRooted() {
		String buildTags = Build.TAGS;
		// Build.TAGS may be null, which counts as not built with test-keys.
		boolean isRooted = buildTags != null && buildTags.contains("test-keys");
		if (!isRooted) {
			try {
				// Only this single fixed path is checked; any exception while checking is treated
				// as not rooted.
				File file = new File("/system/app/Superuser.apk");
				if (file.exists()) {
					isRooted = true;
				}
			}
			catch (Exception e) {
			}
		}
		return isRooted;
	}

	/**
	 * Helper method for updating current display metrics information. This method uses current
	 * activity as a base for acquiring display metric information. The metrics are stored in a
	 * private member variable and subsequent calls are ignored once valid metrics are cached.
	 */
	private static void updateDisplayMetrics() {
		// Once valid metrics are stored they are never replaced.
		if (!hasDisplayMetrics()) {
			Activity activity = ActivityTracker.getActivity();
			if (activity != null && activity.getWindowManager() != null && activity.getWindowManager().getDefaultDisplay() != null) {
				displayMetrics = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			}
		}
	}

	/**
	 * Returns true if we have valid display metrics cached.
	 * 
	 * @return True if we have valid display information, false if no info was found
	 */
	private static boolean hasDisplayMetrics() {
		if (displayMetrics == null) {
			return false;
		}
		// Metrics count as valid while at least one dimension is positive; both zero or negative
		// means not yet measured.
		if ((displayMetrics == null || (displayMetrics.widthPixels <= 0 && displayMetrics.heightPixels <= 0))) {
			return false;
		}
		return true;
	}
	
	/**
	 * Get the active NetworkInfo instance that can be used for fetching the Internet connectivity status.
	 * 
	 * @return NetworkInfo instance that gives information about the current default active network connection. 
	 */	
	private static NetworkInfo getActiveNetworkInfo()
	{
		NetworkInfo info = null;
		Activity context = ActivityTracker.getActivity();
		if (context != null)
		{
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null)
			{
				return null; 
			}
			try
			{
				// Returns null when there is no active network, as well as on the failures handled
				// here.
				info = cm.getActiveNetworkInfo();
			}
			catch (Exception ex)
			{
				// this can occur if we don't have the network state permission in manifest, just log it
				DeviceLog.warning("Could not fetch active network info, maybe you are missing ACCESS_NETWORK_STATE permissions.");
				return null;
			}
		}
		return info;
	}
}
