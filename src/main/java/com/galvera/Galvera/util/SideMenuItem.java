/*
 * Reads one side menu entry from JSON: id, image, text and badge, plus an optional group label,
 * second badge, description and two image shape flags.
 */
package com.galvera.Galvera.util;

import org.json.JSONObject;

public final class SideMenuItem extends JsonModel {

    public boolean roundCorners = false;

    public String id = null;
    public String image = null;
    public String text = null;
    public String badge = null;
    public String secondaryBadge = null;
    public String description = null;
    public String groupLabel = null;

    public boolean circleClipping = false;

    public SideMenuItem(JSONObject json) {
        super(json);
        parseJson(jsonObject);
    }

    /**
     * id, image, text and badge are required. getString throws when one is missing, and the catch
     * returns before any field is set. Optional keys fall back to null or false. Values go into
     * the fields only after every read succeeds, so an entry never ends up half filled.
     */
    @Override
    protected final void parseJson(JSONObject json) {
        super.parseJson(json);
        if (json == null)
            return;
        String id, image, text, badge, groupLabel, secondaryBadge, description;
        boolean roundCorners, circleClipping;
        try {
            id = json.getString("id");
            image = json.getString("image");
            text = json.getString("text");
            badge = json.getString("badge");

            groupLabel = json.has("group_label")? json.getString("group_label") : null;
            secondaryBadge = json.has("secondary_badge")? json.getString("secondary_badge") : null;

            roundCorners = json.has("round_corners")? json.getBoolean("round_corners") : false;

            description = json.has("description") ? json.getString("description") : null;

            circleClipping = json.has("circle_clipping") ? json.getBoolean("circle_clipping") : false;

        } catch (Exception e) {
            return;
        }
        // we got this far so we seem to have the right data

        this.id = id;
        this.image = image;
        this.text = text;
        this.badge = badge;
        this.description = description;
        this.roundCorners = roundCorners;
        this.groupLabel = groupLabel;
        this.secondaryBadge = secondaryBadge;

        this.circleClipping = circleClipping;
    }
}
