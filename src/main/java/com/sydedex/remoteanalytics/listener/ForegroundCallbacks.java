package com.sydedex.remoteanalytics.listener;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the app comes to the foreground (its first Activity starts) and goes
 * to the background (its last started Activity stops).
 */
public class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {
    private static ForegroundCallbacks instance;

    /**
     * Copy-on-write, so a listener may add or remove listeners while they are being notified.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Application application;
    /**
     * Activities started but not yet stopped. Lifecycle callbacks arrive on the main thread, so a
     * plain int is enough.
     */
    private int started;

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    /**
     * Registers one instance for the application's Activity lifecycle; calling it again with the
     * same application does nothing.
     */
    public static synchronized ForegroundCallbacks init(Application application) {
        // A new instance is built only for a different Application, so repeated calls never
        // register twice.
        if (instance == null || instance.application != application) {
            instance = new ForegroundCallbacks(application);
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    private ForegroundCallbacks(Application application) {
        this.application = application;
    }

    /**
     * Null until init has run.
     */
    public static ForegroundCallbacks get() {
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment: listeners hear foreground only on the step from 0 to 1. A second
        // Activity starting takes the count from 1 to 2 silently.
        if (started++ == 0) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // An Activity started before init stops with the count still at 0.
        if (started > 0) {
            started--;
        }
        // This also runs when the count was already 0, so stopping an Activity that started before
        // init still reports background.
        if (started == 0) {
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
