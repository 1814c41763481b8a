package com.sydedex.ads.bean;

/**
 * The local picture or video file a game shares.
 */
public class ShareContentInfo {
    private String filePath;

    public ShareContentInfo(String filePath) {
        // Kept as given. The path is not checked here.
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
