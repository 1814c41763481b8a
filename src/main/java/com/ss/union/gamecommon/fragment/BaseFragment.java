/*
 * Gives fragments lifecycle state flags and passes pause, resume, stop and destroy events to
 * registered listeners. viewReady is true only between onViewCreated and onDestroyView. resumed is
 * set in onResume and cleared only in onStop, not in onPause. onDestroy notifies the listeners
 * once more and then empties the container, so no callbacks follow destruction.
 */
package com.ss.union.gamecommon.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ss.union.gamecommon.util.WeakContainer;

public abstract class BaseFragment extends Fragment {
    protected boolean destroyed;
    protected boolean resumed;
    protected boolean viewReady;
    private WeakContainer<LifecycleListener> listeners = new WeakContainer<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets all three flags for each new creation.
        viewReady = false;
        destroyed = false;
        resumed = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewReady = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewReady = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewReady = false;
        destroyed = true;
        // Each listener loop skips null entries yielded by the container.
        if (!listeners.isEmpty()) {
            for (LifecycleListener l : listeners) {
                if (l != null) {
                    l.onDestroy();
                }
            }
            // Cleared after notifying, so listeners registered earlier receive no events after
            // destroy.
            listeners.clear();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!listeners.isEmpty()) {
            for (LifecycleListener l : listeners) {
                if (l != null) {
                    l.onPause();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (!listeners.isEmpty()) {
            for (LifecycleListener l : listeners) {
                if (l != null) {
                    l.onResume();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Writes a marker entry into a non-null bundle before the superclass saves its own
            // state.
            outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
        if (!listeners.isEmpty()) {
            for (LifecycleListener l : listeners) {
                if (l != null) {
                    l.onStop();
                }
            }
        }
    }
}
