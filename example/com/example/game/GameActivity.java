/*
 * Wires the game to HippoAdSdk. onCreate sets the local JSON config, the user id, rewarded
 * verification and the ads listener, then calls init and initRecorder, while onResume and onPause
 * forward to onAppResume and onAppPause. The package-private actions are what a driver calls:
 * load, show and hide the ads under the fixed ids below, the splash, two custom events, recording
 * and sharing. Both listener fields print every callback, and recordListener also keeps the
 * recorded file path that shareRecording sends.
 */
package com.example.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.sydedex.ads.api.HippoAdSdk;
import com.sydedex.ads.bean.BannerPosition;
import com.sydedex.ads.bean.HPShareHandler;
import com.sydedex.ads.bean.ShareContentInfo;
import com.sydedex.ads.bean.SharePlatform;
import com.sydedex.ads.bean.ShareType;
import com.sydedex.ads.listener.IAdsListener;
import com.sydedex.ads.listener.IHippoSDKInitListener;
import com.sydedex.ads.listener.IRecordListener;
import com.sydedex.ads.listener.IShareListener;
import com.sydedex.ads.style.NativeExpressStyle;

/**
 * The game's part: it starts the Hippo SDK with the config shipped in its assets and calls it from
 * its own actions; every answer the SDK gives is printed.
 */
public class GameActivity extends Activity {
    /**
     * Ad ids used in every load, isLoaded and show call; each ad is loaded and shown under the
     * same id.
     */
    static final String BANNER = "banner_main";
    static final String NATIVE = "native_main";
    static final String INTERSTITIAL = "interstitial_main";
    static final String REWARD = "reward_main";
    static final String FULL_SCREEN = "fullscreen_main";
    static final String SPLASH = "splash_main";

    /** The last recording the SDK handed over, shared by shareRecording. */
    String recordingPath;

    /**
     * Static so that GameShareRespActivity prints with the same prefix.
     */
    static void print(String line) {
        System.out.println("[game] " + line);
    }

    /**
     * The settings and adsListener are handed over before init is called, and initRecorder comes
     * after init, with recordListener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        HippoAdSdk.setJsonConfigFromLocal();
        HippoAdSdk.setUserId("player-42");
        HippoAdSdk.setShouldVerifyRewarded();
        HippoAdSdk.setAdsListener(adsListener);
        HippoAdSdk.init(this, new IHippoSDKInitListener() {
            @Override
            public void onSuccess() {
                print("init onSuccess");
            }

            @Override
            public void onFailure(int code, String message) {
                print("init onFailure " + code + " " + message);
            }
        });
        HippoAdSdk.initRecorder(this, recordListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded after super.onResume, while onPause forwards before super.onPause.
        HippoAdSdk.onAppResume(this);
    }

    @Override
    protected void onPause() {
        HippoAdSdk.onAppPause(this);
        super.onPause();
    }

    void loadAds() {
        HippoAdSdk.loadBannerAds(BANNER);
        // Requests a 300 by 150 native express ad with a default NativeExpressStyle.
        HippoAdSdk.loadNativeExpressAd(NATIVE, 300, 150, new NativeExpressStyle());
        HippoAdSdk.loadInterstitialAds(INTERSTITIAL);
        HippoAdSdk.loadRewardVideoAds(REWARD);
        HippoAdSdk.loadFullScreenVideoAds(FULL_SCREEN);
    }

    void showAds() {
        // Prints the load state of all five ids first; the show calls below run whatever that
        // state is.
        for (String id : new String[]{BANNER, NATIVE, INTERSTITIAL, REWARD, FULL_SCREEN}) {
            print("isLoaded " + id + ": " + HippoAdSdk.isLoaded(id));
        }
        HippoAdSdk.showBannerAds(this, BANNER, BannerPosition.BOTTOM);
        // The position is set before the native express ad is shown, at x 40, y 120.
        HippoAdSdk.setNativeExpressPosition(NATIVE, 40, 120);
        HippoAdSdk.showNativeExpressAd(NATIVE, this);
        HippoAdSdk.showInterstitialAds(INTERSTITIAL, this);
        HippoAdSdk.showRewardVideoAds(REWARD, this);
        HippoAdSdk.showFullScreenVideoAds(FULL_SCREEN, this);
    }

    /**
     * Only the banner and the native express ad are hidden; the interstitial, reward and
     * full-screen ads are not touched.
     */
    void hideAds() {
        HippoAdSdk.hideBanner();
        HippoAdSdk.hideNativeExpressAd();
    }

    void showSplash() {
        HippoAdSdk.loadAndShowSplashAd(SPLASH);
    }

    void finishLevel(int level) {
        HippoAdSdk.sendCustomEvent("level_finished");
        // For level 2 the JSON sent is {"level":2,"score":1200}; the score is always 1200.
        HippoAdSdk.sendCustomEvent("level_score", "{\"level\":" + level + ",\"score\":1200}");
    }

    void startRecording() {
        // Prints the support flag but starts the recorder either way.
        print("isRecordingSupported: " + HippoAdSdk.isRecordingSupported());
        HippoAdSdk.startRecorder();
    }

    void stopRecording() {
        HippoAdSdk.stopRecorder();
    }

    /**
     * recordingPath stays null until recordListener.onFileReady has run, so sharing follows a
     * stopRecording that produced a file.
     */
    void shareRecording() {
        print("isSupported DOUYIN: " + HippoAdSdk.isSupported(this, SharePlatform.DOUYIN));
        HippoAdSdk.share(this, SharePlatform.DOUYIN, ShareType.VIDEO, new ShareContentInfo(recordingPath),
                new HPShareHandler(GameShareRespActivity.class.getName(), new IShareListener() {
                    @Override
                    public void hippoShareSuccess() {
                        print("hippoShareSuccess");
                    }

                    @Override
                    public void hippoShareFailed() {
                        print("hippoShareFailed");
                    }
                }));
    }

    private final IAdsListener adsListener = new IAdsListener() {
        @Override
        public void hippoAdsLoaded(String hippoAdsId, String adType) {
            print("hippoAdsLoaded " + hippoAdsId + " " + adType);
        }

        @Override
        public void hippoAdsError(String hippoAdsId, String adType, int code, String msg) {
            print("hippoAdsError " + hippoAdsId + " " + adType + " " + code + " " + msg);
        }

        @Override
        public void hippoAdsShown(String hippoAdsId, String adType) {
            print("hippoAdsShown " + hippoAdsId + " " + adType);
        }

        @Override
        public void hippoAdsClicked(String hippoAdsId, String adType) {
            print("hippoAdsClicked " + hippoAdsId + " " + adType);
        }

        @Override
        public void hippoAdsClosed(String hippoAdsId, String adType, String extra) {
            print("hippoAdsClosed " + hippoAdsId + " " + adType + " " + extra);
        }

        @Override
        public void hippoAdsVideoComplete(String hippoAdsId, String adType, String extra) {
            print("hippoAdsVideoComplete " + hippoAdsId + " " + adType + " " + extra);
        }
    };

    private final IRecordListener recordListener = new IRecordListener() {
        @Override
        public void onGalveraShown() {
            print("onGalveraShown");
        }

        @Override
        public void onGalveraHidden() {
            print("onGalveraHidden");
        }

        @Override
        public void onGalveraReadyForRecording(int resultCode) {
            print("onGalveraReadyForRecording " + resultCode);
        }

        @Override
        public void onGalveraRecordingStarted() {
            print("onGalveraRecordingStarted");
        }

        @Override
        public void onGalveraRecordingStopped() {
            print("onGalveraRecordingStopped");
        }

        @Override
        public void onGalveraThumbnailReadyAtTextureId(int textureId, int portraitMode) {
            print("onGalveraThumbnailReadyAtTextureId " + textureId + " " + portraitMode);
        }

        @Override
        public void onFileReady(String filePath) {
            print("onFileReady " + filePath);
            // Kept for shareRecording; each new file replaces the last one.
            recordingPath = filePath;
        }
    };
}
