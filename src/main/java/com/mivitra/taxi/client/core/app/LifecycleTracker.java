package com.mivitra.taxi.client.core.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered by PsgApplication as its activity callbacks. It keeps the last resumed activity and
 * tells its listeners when the app comes to the foreground (first activity started) or goes to the
 * background (last activity stopped).
 */
public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Told when the app as a whole changes visibility.
     */
    public interface Listener {
        void onAppEnteredForeground(Intent intent);

        void onAppEnteredBackground();
    }

    public final List<Listener> listeners = new ArrayList<>();
    public Activity currentActivity;
    public int startedCount;

    public void registerListener(Listener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void unregisterListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * @return the last resumed activity that is not destroyed, or null
     */
    public Context getContext() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount++ == 0) {
            for (Listener listener : new ArrayList<>(listeners))
                listener.onAppEnteredForeground(activity.getIntent());
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0 && --startedCount == 0) {
            for (Listener listener : new ArrayList<>(listeners))
                listener.onAppEnteredBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity)
            currentActivity = null;
    }
}
