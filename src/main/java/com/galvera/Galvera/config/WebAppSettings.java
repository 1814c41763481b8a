package com.galvera.Galvera.config;

import android.app.Activity;
import android.os.Build;

import com.galvera.Galvera.app.AppInfo;
import com.galvera.Galvera.util.ThemeColors;
import com.galvera.Galvera.communication.ActivityTracker;
import com.galvera.Galvera.communication.facebook.FacebookSupport;
import com.galvera.Galvera.device.DeviceId;
import com.galvera.Galvera.device.DeviceInfo;
import com.galvera.Galvera.device.DeviceLog;
import com.galvera.Galvera.view.GalveraView;

import org.json.JSONObject;

/**
 * This class provides the Galvera WebView component with a JSONObject describing the
 * application and device.
 * <p>
 * <i>Note:</i> The variables that this class exposes are public as they are only
 * used internally by Galvera library.
 * 
 */
public final class WebAppSettings {
    public static boolean enabledFlag = true;

    /**
     * Neither default is read by this class.
     */
    public static int defaultScreenSize = ScreenSize.small;

    public static int defaultOrientation = Orientation.portrait;

    // Environment that this Galvera client uses
    public static Environment environment = Environment.PRODUCTION;

    /**
     * Gets whether or not the app is the Galvera standalone app, judged by its package name.
     *
     * @return True if this is Galvera stand-alone app, false otherwise.
     */
    public static boolean isStandalone() {
        Activity context = ActivityTracker.getActivity();
        // A substring match, so any package name containing this text counts as standalone.
        return context != null && context.getComponentName().getPackageName() != null
                && context.getComponentName().getPackageName().contains("com.galvera.everyplayapp");
    }

    /**
     * Gets if Galvera is configured to use the development environment.
     *
     * @return True if the environment is DEV, otherwise false.
     */
    public static boolean isDevEnvironment() {
        // Null is treated as production.
        return environment != null && environment.equals(Environment.DEV);
    }

    /**
     * Gets whether the Galvera listener and the activity have been set.
     * 
     * @return	True if Galvera is ready for showing, false otherwise.
     */
    public static boolean isReady() {
        // check listener and activity set
        boolean listener = ActivityTracker.isListenerSet();
        boolean activity = ActivityTracker.getActivity() != null;

        if (!listener) {
            DeviceLog.info("Galvera listener not set");
        }
        if (!activity) {
            DeviceLog.info("Activity not set");
        }
        return listener && activity;
    }

    /**
     * Returns true if the currently active activity is the Galvera activity.
     *
     * @return True if the Galvera activity is active, otherwise false.
     */
    public static boolean isGalveraView() {
        Activity context = ActivityTracker.getActivity();
        return (context instanceof GalveraView);
    }

    /**
     * Generates a JSONObject and fills it with the information about the application and device.
     * @return	JSONObject filled with all information needed for the web player.
     */
    public static JSONObject buildWebAppSettings() {
        // Build the JSON
        JSONObject settings = new JSONObject();

        // Sandbox flag, true unless this is a release build
        Activity activity = ActivityTracker.getActivity();
        // If the release check throws, the settings report a sandbox.
        boolean devEnvironment = true;
        try {
            devEnvironment = !AppInfo.isReleaseBuild(activity);
        } catch (Exception e) {
        }

        // The key hash
        String signature = null;

        try {
            // Each optional value is read on its own so one failure leaves the rest intact; a
            // failed read stays null and its key is left out below.
            signature = AppInfo.getKeyHash(activity);
        } catch (Exception e) {
        }

        // The package name
        String packageName = null;

        try {
            packageName = AppInfo.getPackageName(activity);
        } catch (Exception e) {
        }

        // The installer package name
        String installerPackageName = null;

        try {
            installerPackageName = AppInfo.getInstallerPackageName(activity);
        } catch (Exception e) {
        }

        // A failure partway leaves the keys already put; the object is still returned, never null.
        try {
            settings.put("version", "1");
            settings.put("build", "1600");
            settings.put("platform", "android");
            settings.put("platformVersion", Build.VERSION.SDK_INT);
            // Example: "Acme Phone X;18", where the number is the raw screenLayout bits, or -1
            // with no activity.
            settings.put("deviceType", DeviceInfo.getDeviceModel() + ";" + DeviceInfo.getScreenLayout());
            settings.put("tablet", DeviceInfo.isTablet());
            settings.put("webview", true);
            settings.put("standaloneApp", WebAppSettings.isStandalone());
            settings.put("sandbox", devEnvironment);
            settings.put("jailbroken", DeviceInfo.isRooted());

            settings.put("hasRespondsTo", true);

            settings.put("hasNativeAuth", true);

            settings.put("hasNativePlayer", true);

            settings.put("hasNativeTopBar", true);

            settings.put("hasNativeTopBarActionButton", true);

            // Sets the landscape height for native topbar (45 dp in pixels)
            settings.put("nativeTopBarHeightLandscape", Config.dpToPx(45));

            // Sets the portrait height for native topbar (45 dp in pixels)
            settings.put("nativeTopBarHeightPortrait", Config.dpToPx(45));

            settings.put("hasNativeTopBarOverlay", true);

            settings.put("hasOAuth2", false);

            settings.put("hasSessionSupport", true);

            settings.put("canUseAdvertisingTracking", true);

            // Pass the device id fetched from DeviceId
            settings.put("deviceId", DeviceId.getDeviceId());

            // Identifiers that are not collected get a placeholder value
            settings.put("openUDID", DeviceId.getPlaceholderId());
            settings.put("odin1", DeviceId.getPlaceholderId());
            settings.put("unhashedAdvertisingIndentifier", DeviceId.getPlaceholderId());
            settings.put("advertisingIdentifier", DeviceId.getPlaceholderId());

            settings.put("macAddress", DeviceId.getPlaceholderId());

            // Pass the Galvera clientId
            settings.put("clientId", ClientCredentials.clientId);

            settings.put("hasFacebookSDK", FacebookSupport.isFacebookSdkAvailable());

            // Convert the theme to JSON
            JSONObject theTheme = ThemeColors.toWebViewTheme(ThemeColors.getColors());
            if (theTheme != null) {
                // Put the theme to settings, webview expects a string version of the theme properties
                settings.put("theme", theTheme.toString());
            }

            // Put other optional values, only put the object if set
            if (signature != null) {
                settings.put("keyHash", signature);
            }
            if (packageName != null) {
                settings.put("packageName", packageName);
            }
            if (installerPackageName != null) {
                settings.put("installerPackageName", installerPackageName);
            }
        } catch (Exception e) {
            DeviceLog.error("Error while creating webapp settings: ");
            e.printStackTrace();
        }

        return settings;
    }

    /**
     * Screen size constants.
     */
    public final static class ScreenSize {
        public static final int small = 1;

        public static final int normal = 2;

        public static final int large = 3;

        public static final int xlarge = 4;

        /**
         * Not read anywhere in this class; the same holds for Orientation.values.
         */
        private final static int[] values = new int[] { small, normal, large, xlarge };

        protected ScreenSize() {
        }
    }

    /**
     * Orientation constants.
     */
    public final static class Orientation {
        public static final int portrait = 1;

        public static final int landscape = 2;

        private final static int[] values = new int[] { portrait, landscape };

        protected Orientation() {
        }
    }

    /**
     * Environments whose configuration values can be used.
     */
    public enum Environment {
        PRODUCTION,
        DEV
    }
}
