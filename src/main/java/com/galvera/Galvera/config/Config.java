package com.galvera.Galvera.config;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;

import com.galvera.Galvera.communication.ActivityTracker;
import com.galvera.Galvera.config.WebAppSettings.Environment;
import com.galvera.Galvera.device.DeviceInfo;

import java.util.HashMap;

public final class Config {

    /**
     * Keyed by environment; getConfigValue chooses PRODUCTION or DEV from WebAppSettings.
     */
    private static HashMap<Environment, HashMap<String, String>> environmentValues = new HashMap<Environment, HashMap<String, String>>(); // Values for properties for all environments

    private static HashMap<String, String> productionValues; // String values for production environment
    private static HashMap<String, String> devValues; // String values for development environment

    // Values for default size used if screen size is small
    private static SparseArray<Number> smallSizes;

    // Values for default size used if screen size is medium
    private static SparseArray<Number> mediumSizes;

    // Values for default size used if screen size is large
    private static SparseArray<Number> largeSizes;

    // Values for default size used if screen size is xLarge
    private static SparseArray<Number> xlargeSizes;

    // Values for default size used if no specific size is found
    private static SparseArray<Number> defaultSizes;

    static {
        // Both environment maps hold the same keys and values, so DEV and PRODUCTION currently
        // resolve identically.
        if (productionValues == null) {
            productionValues = new HashMap<String, String>();
            productionValues.put("kGalveraBaseWebUrlKey", "https://m.videoshare.example");
            productionValues.put("kGalveraDefaultPathKey", "/feed");
            productionValues.put("kGalveraFacebookAppId", "YOUR_FACEBOOK_APP_ID");
            productionValues.put("kGalveraSocnetURLKey", "https://videoshare.example/apiv2/auth/connect");
            productionValues.put("kGalveraAppAPIURLKey", "https://videoshare.example/");
            productionValues.put("kGalveraAPIURLKey", "https://api.videoshare.example/");
            productionValues.put("kGalveraAccessTokenURLKey", "https://videoshare.example/apiv2/auth/oauth/access_token");
            productionValues.put("kGalveraAuthURLKey", "https://m.videoshare.example/newconnect");
            productionValues.put("kGalveraTosURLKey", "https://videoshare.example/terms-of-service");
            productionValues.put("kGalveraPrivacyPolicyURLKey", "https://videoshare.example/privacy-policy");
            productionValues.put("kGalveraAnalyticsBaseWebUrlKey", "https://videoshare.example");
            productionValues.put("kGalveraLoginDomainKey", "videoshare.example");
            environmentValues.put(Environment.PRODUCTION, productionValues);
        }
        if (devValues == null) {
            devValues = new HashMap<String, String>();
            devValues.put("kGalveraBaseWebUrlKey", "https://m.videoshare.example");
            devValues.put("kGalveraDefaultPathKey", "/feed");
            devValues.put("kGalveraFacebookAppId", "YOUR_FACEBOOK_APP_ID");
            devValues.put("kGalveraSocnetURLKey", "https://videoshare.example/apiv2/auth/connect");
            devValues.put("kGalveraAppAPIURLKey", "https://videoshare.example/");
            devValues.put("kGalveraAPIURLKey", "https://api.videoshare.example/");
            devValues.put("kGalveraAccessTokenURLKey", "https://videoshare.example/apiv2/auth/oauth/access_token");
            devValues.put("kGalveraAuthURLKey", "https://m.videoshare.example/newconnect");
            devValues.put("kGalveraTosURLKey", "https://videoshare.example/terms-of-service");
            devValues.put("kGalveraPrivacyPolicyURLKey", "https://videoshare.example/privacy-policy");
            devValues.put("kGalveraAnalyticsBaseWebUrlKey", "https://videoshare.example");
            devValues.put("kGalveraLoginDomainKey", "videoshare.example");
            environmentValues.put(Environment.DEV, devValues);
        }

        // Define default sizes for various elements used when specific size is not found
        if (Config.defaultSizes == null) {
            Config.defaultSizes = new SparseArray<Number>();
            // Keys are size ids passed to getSizeForScreen; values are in dp.
            defaultSizes.put(1, 50);
            defaultSizes.put(2001, 38);
            defaultSizes.put(2002, 58);
            defaultSizes.put(4003, 50);
            defaultSizes.put(7001, 365);
        }
        // Defaults for small screens
        if (Config.smallSizes == null) {
            // Small, large and xlarge are copies of the defaults, so only medium screens get
            // different sizes.
            Config.smallSizes = Config.defaultSizes.clone();
        }

        // Defaults for medium screens
        if (Config.mediumSizes == null) {
            Config.mediumSizes = new SparseArray<Number>();
            mediumSizes.put(1, 50);
            mediumSizes.put(2001, 28);
            mediumSizes.put(2002, 44);
            mediumSizes.put(4003, 40);
            mediumSizes.put(7001, 296);
        }

        // Defaults for large screens
        if (Config.largeSizes == null) {
            Config.largeSizes = Config.defaultSizes.clone();
        }

        // Defaults for xlarge screens
        if (Config.xlargeSizes == null) {
            Config.xlargeSizes = Config.defaultSizes.clone();
        }
    }

    /**
     * Converts Density Pixels (DP) to Pixels (PX)
     * 
     * @param dipValue	The DP value to be converted
     * 
     * @return			PX equivalent of the DP value
     */
    public static int dpToPx(int dipValue) {
        // Returns 0 when no activity is tracked, which callers cannot tell apart from a real zero.
        DisplayMetrics metrics = new DisplayMetrics();
        Activity context = ActivityTracker.getActivity();

        if (context != null) {
            context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The cast truncates: 45 dp at density 2.625 is 118.125 and becomes 118.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
        }

        return 0;
    }

    /**
     * Creates a handler bound to the main thread.
     * 
     * @return A Handler for the main looper
     */
    public static Handler createMainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Retrieve a value for a key from the current environments configuration
     * 
     * @param key the key that the value should be retrieved for
     * @return the value corresponding to the given key, or null if not found
     */
    public static String getConfigValue(String key) {
        Environment environment = Environment.PRODUCTION;

        if (WebAppSettings.isDevEnvironment()) {
            environment = Environment.DEV;
        }

        HashMap<String, String> envValue = null;

        if (environmentValues != null && environmentValues.containsKey(environment)) {
            envValue = environmentValues.get(environment);
        }

        if (envValue != null && envValue.containsKey(key))
            return envValue.get(key);

        // The message is built but never logged; the missing key simply yields null.
        new StringBuilder("Could not fetch value for key: ").append(key).append(" in environment: ").append(environment.toString());
        return null;
    }

    /**
     * Converts the screen dependent size stored for the given id from DP to Pixels (PX)
     * 
     * @param sizeId	The size id whose stored DP value is converted
     * 
     * @return			PX equivalent of the stored DP value
     */
    public static int getSizeForScreenPx(int sizeId) {
        // The argument is a size id, not a dp value; its dp size is looked up first and converted
        // with the dip unit.
        DisplayMetrics metrics = new DisplayMetrics();
        Activity context = ActivityTracker.getActivity();

        if (context != null) {
            context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getSizeForScreen(sizeId), metrics);
        }

        return 0;
    }

    /**
     *  Gets a UI dimension for given id for specific stored sizes based on current device screen
     * 
     * @param sizeId	Id of the size
     * 
     * @return			Int value for given size id
     */
    public static int getSizeForScreen(int sizeId) {
        // Get the screen size from device configuration
        double screenSize = DeviceInfo.getScreenSizeInches();
        SparseArray<Number> selectedSet = null;

        // Determine the size set based on screen size, use the default set if the id is missing from it
        if (screenSize <= 3.7) {
            selectedSet = Config.smallSizes;
        } else if (screenSize > 3.7 && screenSize < 5.0) {
            selectedSet = Config.mediumSizes;
        } else if (screenSize >= 5.0 && screenSize < 7.3) {
            selectedSet = Config.largeSizes;
        } else if (screenSize >= 7.3) {
            selectedSet = Config.xlargeSizes;
        }

        // Any size on the scale selects a set, but an id missing from that set falls back to the
        // defaults.
        if (selectedSet.get(sizeId) == null) {
            selectedSet = Config.defaultSizes;
        }

        // An id found in neither set throws NullPointerException.
        return selectedSet.get(sizeId).intValue();
    }
}
