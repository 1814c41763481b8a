// Stand-in for the ByteDance ad SDK's splash ad (see TTAdSdk): its placeholder view reports the
// show once it is on screen, the click when clicked, and the time over after SHOW_TIME_MS.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTSplashAd {
    static final long SHOW_TIME_MS = 5000;

    private final View view;
    private AdInteractionListener listener;

    TTSplashAd(Context context, AdSlot slot) {
        view = StandInAdView.create(context, "Splash " + slot.codeId, 0, 0, new StandInAdView.Callbacks() {
            @Override
            public void shown(final View v) {
                // posted: the listener is set after the view is added
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdShow(v, 1);
                    }
                });
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdTimeOver();
                    }
                }, SHOW_TIME_MS);
            }

            @Override
            public void clicked(View v) {
                listener.onAdClicked(v, 1);
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }
}
