// Stand-in for the Kuaishou ad SDK's interaction ad (see com.kwad.sdk.KsAdSDK): showing it plays
// through, so it reports the play start, the play end, then the page dismiss.
package com.kwad.sdk.export.i;

import android.app.Activity;

public class IInteractionAd {
    private AdInteractionListener listener;

    public interface AdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayEnd();

        void onVideoPlayStart();
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void showInteractionAd(Activity activity, boolean portrait) {
        listener.onVideoPlayStart();
        listener.onVideoPlayEnd();
        listener.onPageDismiss();
    }
}
