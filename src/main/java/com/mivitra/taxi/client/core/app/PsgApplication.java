package com.mivitra.taxi.client.core.app;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mivitra.taxi.R;

import dagger.ObjectGraph;

import javax.inject.Inject;

/**
 * Holds the application graph built from {@link AppModule}. Activities and services extend it with
 * their own modules. The {@link LifecycleTracker} is registered here as the activity callbacks.
 */
public class PsgApplication extends Application {

    @Inject
    public LifecycleTracker lifecycleTracker;

    public ObjectGraph appGraph;
    public Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        appGraph = ObjectGraph.create(new AppModule(this));
        appGraph.inject(this);
        registerActivityLifecycleCallbacks(lifecycleTracker);
    }

    public ObjectGraph getAppGraph() {
        return appGraph;
    }

    /**
     * @return the current activity, or null when none is shown
     */
    public Context getContext() {
        return lifecycleTracker.getContext();
    }

    /**
     * The analytics tracker of the app, made on first use.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
        }
        return tracker;
    }
}
