// Stand-in for the ByteDance ad SDK's express ad (see TTAdSdk): render gives a placeholder view,
// which reports the show when it is attached to a window and the click when it is clicked.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTNativeExpressAd {
    private final Context context;
    private final AdSlot slot;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    /**
     * Does nothing here; the SDK rotates a banner at this interval.
     */
    public void setSlideIntervalTime(int intervalMs) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        View view = StandInAdView.create(context, "Ad " + slot.codeId, slot.expressWidth, slot.expressHeight,
                new StandInAdView.Callbacks() {
                    @Override
                    public void shown(View v) {
                        listener.onAdShow(v, 1);
                    }

                    @Override
                    public void clicked(View v) {
                        listener.onAdClicked(v, 1);
                    }
                });
        listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
    }
}
