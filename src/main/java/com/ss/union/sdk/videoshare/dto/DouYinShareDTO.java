package com.ss.union.sdk.videoshare.dto;

import android.app.Activity;

import java.util.ArrayList;

/**
 * One share to DouYin: the local files, their type, the activity sharing them and the activity
 * that DouYin's answer is handed on to (backClassName, optional).
 */
public class DouYinShareDTO {
    public Activity activity;
    public Type type;
    /**
     * Starts empty, never null, so paths can be added right away.
     */
    public ArrayList<String> pathList = new ArrayList<String>();
    public String backClassName;

    public enum Type {
        VIDEO("video"),
        PICTURE("picture");

        private final String name;

        Type(String name) {
            // getName gives the lower-case form, for example "video".
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
