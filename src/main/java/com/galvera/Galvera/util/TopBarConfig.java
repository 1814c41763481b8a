/*
 * Reads top bar settings from JSON: back button, action button, notification icon, modal icon and
 * a centre label or logo. hasCenterContent reports whether the centre area has anything to show.
 */
package com.galvera.Galvera.util;

import android.annotation.SuppressLint;

import org.json.JSONObject;

public final class TopBarConfig extends JsonModel {

    public CenterType centerType = null;

    public String centerText = null;
    public String actionButtonText = null;
    public String actionButtonId = null;
    public String modalIcon = null;


    public boolean showBackButton = false;
    public boolean customBackButtonBehaviour = false;
    public boolean actionButtonEnabled = false;
    public boolean showActionButton = false;
    public boolean showNotificationIcon = false;

    public TopBarConfig(JSONObject json) {
        super(json);
        parseJson(jsonObject);
    }

    /**
     * LOGO always counts as content, and LABEL only when centerText is set. A null centerType
     * gives false.
     */
    public final boolean hasCenterContent() {
        if (centerType == null) {
            return false;
        }
        if (centerType.equals(CenterType.LABEL)) {
            if (centerText == null) {
                return false;
            } else {
                return true;
            }
        }else if (centerType.equals(CenterType.LOGO)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected final void parseJson(JSONObject json) {
        super.parseJson(json);
        if (json == null)
            return;

        showActionButton        = getBoolean("show_action_button");
        actionButtonEnabled     = getBoolean("action_button_enabled");
        actionButtonText        = getString("action_button_text");
        actionButtonId          = getString("action_button_id");

        showBackButton          = getBoolean("show_back_button");
        showNotificationIcon    = getBoolean("show_notification_icon");

        customBackButtonBehaviour = getBoolean("custom_back_button_behaviour");

        modalIcon               = getString("modal_icon");

        // centerType stays null when "center_type" is absent.
        if (getString("center_type") != null) {
            centerType = CenterType.fromString(getString("center_type"));
        }

        centerText              = getString("center_text");
    }

    /**
     * Names map to JSON text regardless of case: fromString("Logo") gives LOGO, and
     * LOGO.toString() gives "logo". valueOf throws IllegalArgumentException for any other name.
     */
    public enum CenterType {
        LABEL,
        LOGO;

        @SuppressLint("DefaultLocale")
        public static CenterType fromString(String center_type) {
            return CenterType.valueOf(center_type.toUpperCase());
        }

        @Override
        @SuppressLint("DefaultLocale")
        public String toString() {
            return this.name().toString().toLowerCase();
        }
    }
}
