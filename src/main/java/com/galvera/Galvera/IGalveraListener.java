package com.galvera.Galvera;

/**
 * What the game hears from the Galvera facade.
 */
public interface IGalveraListener {
	void onGalveraShown();

	void onGalveraHidden();

	/**
	 * 1 when the device can record, else 0, as initGalvera sends it.
	 */
	void onGalveraReadyForRecording(int resultCode);

	void onGalveraRecordingStarted();

	void onGalveraRecordingStopped();

	void onGalveraThumbnailReadyAtTextureId(int textureId, int portraitMode);

	/**
	 * The path of the closed session's screen track.
	 */
	void onFileReady(String filePath);
}
