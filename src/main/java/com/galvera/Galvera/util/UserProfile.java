/*
 * Holds a user's profile read from JSON: counts, names, URLs, description, verified flag and
 * creation time. isValid checks that the required values arrived and logs one warning for each
 * missing value.
 */
package com.galvera.Galvera.util;

import android.annotation.SuppressLint;

import com.galvera.Galvera.DateUtils;
import com.galvera.Galvera.device.DeviceLog;

import java.util.Date;

import org.json.JSONObject;

public final class UserProfile extends JsonModel {

    /**
     * -1 means the key was not in the JSON, since parseJson passes it to getInt as the default.
     */
    private int id = -1;
    private int followingsCount = -1;
    private int followersCount = -1;
    private int gamesCount = -1;
    private int videoCount = -1;
    private int videoLikesCount = -1;

    public String username = null;
    private String permalink = null;
    private String profileUrl = null;
    private String coverUrl = null;
    private String coverUrlSmall = null;
    public String avatarUrl = null;
    private String avatarUrlSmall = null;
    private String createdAt = null;
    private String description = null;
    private String uri = null;

    private boolean verified = false;

    private Date createdDate = null;

    public UserProfile(JSONObject json) {
        super(json);
        parseJson(jsonObject);
    }

    /**
     * All checks run and log before the result is computed, so one call reports every missing
     * field, not only the first. Example: JSON with everything but "games_count" logs one warning
     * and returns false.
     */
    public final boolean isValid() {
        if (id < 0) {
            DeviceLog.warning(
                    "id IS MISSING FROM USERDATA, data won't evaluate as valid UserData!");
        }
        if (followingsCount < 0) {
            DeviceLog
                    .warning(
                            "followings_count IS MISSING FROM USERDATA, data won't evaluate as valid UserData!");
        }
        if (followersCount < 0) {
            DeviceLog
                    .warning(
                            "followers_count IS MISSING FROM USERDATA, data won't evaluate as valid UserData!");
        }
        if (gamesCount < 0) {
            DeviceLog.warning(
                    "games_count IS MISSING FROM USERDATA, data won't evaluate as valid UserData!");
        }
        if (videoCount < 0) {
            DeviceLog.warning(
                    "video_count IS MISSING FROM USERDATA, data won't evaluate as valid UserData!");
        }
        if (videoLikesCount < 0) {
            DeviceLog.warning(
                    "video_likes_count IS MISSING FROM USERDATA, data won't evaluate as valid UserData!");
        }
        if (username == null) {
            DeviceLog.warning(
                    "username IS MISSING FROM USERDATA, data won't evaluate as valid UserData!");
        }
        if (createdAt == null) {
            DeviceLog.warning(
                    "created_at IS MISSING FROM USERDATA, data won't evaluate as valid UserData!");
        }
        if (createdDate == null) {
            DeviceLog.warning(
                    "Couldn't create Date() object from created_at, data won't evaluate as valid UserData!");
        }

        // An id or count of 0 is valid; -1 marks it missing.
        return (id >= 0 && followingsCount >= 0 && followersCount >= 0
                && gamesCount >= 0 &&
                videoCount >= 0 &&
                videoLikesCount >= 0 && createdAt != null && username != null
                && createdDate != null);
    }

    /**
     * Absent integer keys leave their field at -1, which isValid treats as missing.
     */
    @Override
    @SuppressLint("SimpleDateFormat")
    protected final void parseJson(JSONObject json) {
        super.parseJson(json);
        if (json == null)
            return;

        id = getInt("id", -1);
        followingsCount = getInt("followings_count", -1);
        followersCount = getInt("followers_count", -1);

        gamesCount = getInt("games_count", -1);
        videoCount = getInt("video_count", -1);
        videoLikesCount = getInt("video_likes_count", -1);
        username = getString("username");
        permalink = getString("permalink");
        coverUrl = getString("cover_url");
        coverUrlSmall = getString("cover_url_small");
        avatarUrl = getString("avatar_url");
        avatarUrlSmall = getString("avatar_url_small");
        createdAt = getString("created_at");
        description = getString("description");
        profileUrl = getString("permalink_url");
        uri = getString("uri");

        verified = getBoolean("verified");
        // isValid needs both createdAt and a non-null createdDate, so having the created_at string
        // present is not enough on its own.
        createdDate = DateUtils.parseDate(createdAt);
    }
}
