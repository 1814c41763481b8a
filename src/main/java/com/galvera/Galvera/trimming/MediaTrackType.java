package com.galvera.Galvera.trimming;

/**
 * The kinds of file a recording session holds. The identifier names the file to the video service
 * and on disk; the constant names are saved with the session.
 */
public enum MediaTrackType {
    /**
     * Identifiers name the files on disk; changing one changes the names of new files only.
     */
    SCREEN("screen"),
    SCREEN_TRIMMED("screen_trimmed"),
    CAMERA("camera"),
    CAMERA_TRIMMED("camera_trimmed"),
    MICROPHONE("microphone"),
    MICROPHONE_TRIMMED("microphone_trimmed"),
    THUMBNAIL("thumbnail");

    public final String identifier;

    MediaTrackType(String identifier) {
        this.identifier = identifier;
    }
}
