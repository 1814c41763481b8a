/*
 * Shows a splash overlay whose child views switch between loading, success, failed and timeout
 * layouts. The constructor inflates the layout and passes it to initViews, which binds the
 * progress bar, status text and two buttons, wires both buttons to onClick and then enters
 * LOADING. Because of that order, setState must run only after initViews has bound the views. Each
 * setState call picks a set of visibilities and a string resource and writes the text, while Close
 * hides Galvera and Retry is forwarded to the listener.
 */
package com.galvera.Galvera.view.splash;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.R;
import com.galvera.Galvera.view.OverlayView;

/**
 * SplashScreenView is the Galvera SplashScreen screen.
 * <p/>
 *
 */
public final class SplashScreenView extends OverlayView implements android.view.View.OnClickListener {
    private Button closeButton = null;
    private ProgressBar progressBar = null;
    private TextView statusText = null;
    private Button retryButton = null;

    /**
     * Starts at zero, which matches no SplashState constant, and becomes LOADING during
     * construction.
     */
    private int state = 0;

    /**
     * An interface for listening for SplashScreen events
     */
    public SplashListener listener = null;

    /**
     * Constructor
     *
     * @param context
     */
    public SplashScreenView(Context context) {
        super(context);
        this.initViews(this.inflate(R.layout.galvera_splashscreen));
    }

    private void setStatusText(String text) {
        if (statusText != null) {
            statusText.setText(text);
        }
    }

    /**
     * The lookups below read this.rootView rather than the rootView parameter, so they depend on
     * super.initViews having run first.
     */
    @Override
    public final void initViews(View rootView) {
        super.initViews(rootView);
        // Bind the child views of the root view
        closeButton = (Button) this.rootView.findViewById(R.id.splashScreenCloseButton);
        progressBar = (ProgressBar) this.rootView.findViewById(R.id.splashScreenProgressBar);
        statusText = (TextView) this.rootView.findViewById(R.id.splashScreenStatusText);
        retryButton = (Button) this.rootView.findViewById(R.id.splashScreenRetryButton);

        closeButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        setState(SplashState.LOADING);
    }

    /**
     * Change the state of SplashScreen
     *
     * @param state new state value
     */
    public final void setState(int state) {
        // The field is stored before the switch, so a value outside the four constants is kept
        // here even though the default branch returns with the views and text unchanged.
        this.state = state;
        int textId;

        switch (state) {
            case SplashState.LOADING:
                progressBar.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.INVISIBLE);
                textId = R.string.galvera_loading_text;
                break;
            case SplashState.SUCCESS:
                progressBar.setVisibility(View.INVISIBLE);
                closeButton.setVisibility(View.INVISIBLE);
                statusText.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.INVISIBLE);
                textId = R.string.galvera_connection_success;
                break;
            // FAILED and TIMEOUT share one layout with Retry and Close visible; only the string
            // differs, and the ternary below chooses it.
            case SplashState.FAILED:
            case SplashState.TIMEOUT:
                progressBar.setVisibility(View.INVISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);

                textId = state == SplashState.FAILED ? R.string.galvera_connection_failed :
                        R.string.galvera_connection_timeout;

                break;
            default: // Invalid states will not be used
                return;
        }

        // Reached only from the three branches that set textId. The null check in setStatusText
        // does not cover the visibility calls above, which need all four views bound.
        setStatusText(getString(textId));
    }

    /**
     * Close hides Galvera directly. Retry only notifies the listener and changes no state here,
     * so with no listener set it does nothing.
     */
    @Override
    public final void onClick(View view) {

        if (view == closeButton) {
            Galvera.hideGalvera();
        } else if (view == retryButton) {
            if (listener != null) {
                listener.onRetry();
            }
        }
    }

    /**
     * SplashScreen states used by setState() method.
     * <p/>
     *
     */
    public final static class SplashState {

        public static final int LOADING = 1;
        public static final int SUCCESS = 2;
        public static final int FAILED = 3;
        public static final int TIMEOUT = 4;

        private final static int[] ALL_STATES = {
                SplashState.LOADING,
                SplashState.SUCCESS,
                SplashState.FAILED,
                SplashState.TIMEOUT
        };

        /**
         * Returns a copy of the array, so callers that change it cannot alter ALL_STATES; the
         * order is LOADING, SUCCESS, FAILED, TIMEOUT (1 to 4).
         */
        public static int[] values() {
            return ALL_STATES.clone();
        }


        protected SplashState() {
        }
    }
}
