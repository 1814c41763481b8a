package com.galvera.Galvera.config;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.galvera.Galvera.app.AppInfo;
import com.galvera.Galvera.communication.ActivityTracker;
import com.galvera.Galvera.device.DeviceLog;

/**
 * This class holds values needed for validating Galvera client credentials.
 * The class exposes values for clientId, clientSecret, redirectUri and one method
 * for validating them. A value is invalid if it is not set or its length is under
 * 2 characters.
 * <p>
 * <i>Note:</i> If these values are not set you will get a warning as every app should have them
 * 
 */
public final class ClientCredentials {

    public static String clientId;
    public static String clientSecret;
    public static String redirectUri;

    // This contains all the missing credentials
    private static String missingFields;

    /**
     * Helper for collecting missing fields, creates or appends the field to existing missing fields
     * @param field The field that is not initialized and should be appended to the missing fields
     */
    private static void addMissingField(String field) {
        // Names are joined with ", ", e.g. "clientId, redirectUri".
        if (missingFields == null) {
            missingFields = field;
        } else {
            missingFields += ", " + field;
        }
    }

    /**
     * Checks that clientId, clientSecret and redirectUri are set and at least 2 characters long.
     * Shows an alert dialog listing the missing values when validation fails.
     *
     * @return	true if all values are set and seem valid, false if one or more values are not set
     */
    public static boolean validate() {
        boolean isValid = true;

        // Check that clientId is != null
        if (ClientCredentials.clientId == null || (ClientCredentials.clientId != null && ClientCredentials.clientId.length() < 2)) {
            DeviceLog.info("Galvera clientId not set or invalid");
            addMissingField("clientId");
            isValid = false;
        }

        // Check that clientSecret is != null
        if (ClientCredentials.clientSecret == null || (ClientCredentials.clientSecret != null && ClientCredentials.clientSecret.length() < 2)) {
            DeviceLog.info("Galvera clientSecret not set or invalid");
            addMissingField("clientSecret");
            isValid = false;
        }

        // Check that redirectUri is != null
        if (ClientCredentials.redirectUri == null || (ClientCredentials.redirectUri != null && ClientCredentials.redirectUri.length() < 2)) {
            DeviceLog.info("Galvera redirectUri not set or invalid");
            addMissingField("redirectUri");
            isValid = false;
        }

        // Show an alert if not set, unless this is a release build
        if (!isValid && !AppInfo.isReleaseBuild(ActivityTracker.getActivity())) {
            // Schedule the alert dialog in the UI thread
            final String message = "You have not configured the following: " + ClientCredentials.missingFields + ". Galvera will not open or function properly.";
            // Posted to the main looper so validate can be called from any thread; the activity is
            // read when the post runs, not now.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog alert = new AlertDialog.Builder(ActivityTracker.getActivity()).create();
                    alert.setTitle("Galvera SDK");
                    alert.setMessage(message);
                    alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alert.show();
                }
            });
            // Cleared after building the message so a later validation does not repeat old names;
            // in release builds it is never cleared and names keep accumulating across calls.
            ClientCredentials.missingFields = null;
        }

        return isValid;
    }
}
