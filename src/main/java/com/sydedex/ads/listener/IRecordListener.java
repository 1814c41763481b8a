package com.sydedex.ads.listener;

/**
 * Screen recorder callbacks, handed on one to one from the Galvera recorder.
 */
public interface IRecordListener {
    void onGalveraShown();

    void onGalveraHidden();

    void onGalveraReadyForRecording(int resultCode);

    void onGalveraRecordingStarted();

    void onGalveraRecordingStopped();

    void onGalveraThumbnailReadyAtTextureId(int textureId, int portraitMode);

    /**
     * filePath names the finished recording.
     */
    void onFileReady(String filePath);
}
