/*
 * Builds the application-wide singletons from the PsgApplication given at construction: the
 * application context, the Otto bus, a lifecycle tracker, the system notification manager, a
 * notification wrapper and an SQL-backed store. Providers that take parameters receive the Bus and
 * Context from this module's own bindings instead of creating new ones, so those objects are
 * shared.
 */
package com.mivitra.taxi.client.core.app;

import android.app.NotificationManager;
import android.content.Context;

import com.mivitra.taxi.client.core.database.PersistentStore;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxi.library.anotation.ForApp;
import com.squareup.otto.Bus;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module(
        injects = PsgApplication.class,
        library = true
)
public class AppModule {
    public final PsgApplication application;

    public AppModule(PsgApplication application) {
        this.application = application;
    }

    @ForApp @Provides @Singleton
    public Context provideApplicationContext() {
        return application;
    }
    
    @Provides @Singleton public Bus provideBus() {
        // Wraps a new Otto Bus in BusProvider, which the return type shows is itself a Bus;
        // @Singleton makes every injection point share this one instance.
        return new BusProvider(new Bus());
    }

    @Provides @Singleton
    public LifecycleTracker provideLifecycleTracker() {
        return new LifecycleTracker();
    }

    
    @Provides @Singleton
    public NotificationManager providerNotificationManager() {
        // The cast is needed because getSystemService returns Object.
        return (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    @Provides @Singleton
    public QUpNotificationManager provideQUpNotificationManager(@ForApp Context context, NotificationManager notificationManager, Bus bus) {
        return new QUpNotificationManager(context, notificationManager, bus);
    }
    
	@Provides
	@Singleton
	public PersistentStore persistentStore(@ForApp Context context) {
		// Receives the ForApp Context, which is the application, not an activity.
		return new SqlPersistentStore(context);
	}
  
}
