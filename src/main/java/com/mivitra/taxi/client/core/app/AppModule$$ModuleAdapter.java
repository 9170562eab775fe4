/*
 * Registers AppModule's six provider methods with Dagger 1 as string-keyed bindings, each calling
 * the matching method on the module instance. Bindings with parameters follow a fixed order:
 * attach asks the Linker for each dependency by key, getDependencies reports them so the graph can
 * be checked, and get reads them and calls the module. The Context key carries the ForApp
 * qualifier as a prefix, and the PersistentStore and QUpNotificationManager bindings look it up by
 * that exact string. PsgApplication is the only member-injection target.
 */
package com.mivitra.taxi.client.core.app;

import android.app.NotificationManager;
import android.content.Context;

import com.mivitra.taxi.client.core.database.PersistentStore;
import com.mivitra.taxi.client.feature.notification.QUpNotificationManager;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

public final class AppModule$$ModuleAdapter extends ModuleAdapter<AppModule> {
  /**
   * Only PsgApplication gets its fields injected from this graph; ActivityModule reaches these
   * bindings through its addsTo link.
   */
  public static final String[] INJECTS = { "members/com.mivitra.taxi.client.core.app.PsgApplication", };
  public static final Class<?>[] STATIC_INJECTIONS = { };
  public static final Class<?>[] INCLUDES = { };

  public AppModule$$ModuleAdapter() {
    // The trailing flags are overrides false, complete true and library true; with no newModule
    // override, the graph must be built from an AppModule instance that already holds the
    // application.
    super(AppModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public void getBindings(BindingsGroup bindings, AppModule module) {
    // The qualifier is part of the key string, so a request for an unqualified Context does not
    // match this binding.
    bindings.contributeProvidesBinding("@com.mivitra.taxi.library.anotation.ForApp()/android.content.Context", new ProvideApplicationContextProvidesAdapter(module));
    bindings.contributeProvidesBinding("android.app.NotificationManager", new ProviderNotificationManagerProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.squareup.otto.Bus", new ProvideBusProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.mivitra.taxi.client.feature.notification.QUpNotificationManager", new ProvideQUpNotificationManagerProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.mivitra.taxi.client.core.app.LifecycleTracker", new ProvideLifecycleTrackerProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.mivitra.taxi.client.core.database.PersistentStore", new PersistentStoreProvidesAdapter(module));
  }

  /**
   * Builds the store from the ForApp Context; the singleton flag gives one store per graph.
   */
  public static final class PersistentStoreProvidesAdapter extends ProvidesBinding<PersistentStore> {
    public final AppModule module;
    public Binding<Context> contextBinding;

    public PersistentStoreProvidesAdapter(AppModule module) {
      super("com.mivitra.taxi.client.core.database.PersistentStore", true, "com.mivitra.taxi.client.core.app.AppModule", "persistentStore");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // This string must equal the key registered in getBindings exactly, qualifier text included,
      // or the binding cannot be linked.
      contextBinding = (Binding<Context>) linker.requestBinding("@com.mivitra.taxi.library.anotation.ForApp()/android.content.Context", AppModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(contextBinding);
    }

    @Override
    public PersistentStore get() {
      // Example: the first injection of PersistentStore links the ForApp Context to
      // provideApplicationContext, then get calls module.persistentStore with the application, and
      // the result is cached.
      return module.persistentStore(contextBinding.get());
    }
  }

  public static final class ProvideLifecycleTrackerProvidesAdapter extends ProvidesBinding<LifecycleTracker> {
    public final AppModule module;

    public ProvideLifecycleTrackerProvidesAdapter(AppModule module) {
      super("com.mivitra.taxi.client.core.app.LifecycleTracker", true, "com.mivitra.taxi.client.core.app.AppModule", "provideLifecycleTracker");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public LifecycleTracker get() {
      return module.provideLifecycleTracker();
    }
  }

  /**
   * Needs three bindings, all of which this same module registers.
   */
  public static final class ProvideQUpNotificationManagerProvidesAdapter extends ProvidesBinding<QUpNotificationManager> {
    public final AppModule module;
    public Binding<Context> contextBinding;
    public Binding<NotificationManager> notificationManagerBinding;
    public Binding<Bus> busBinding;

    public ProvideQUpNotificationManagerProvidesAdapter(AppModule module) {
      super("com.mivitra.taxi.client.feature.notification.QUpNotificationManager", true, "com.mivitra.taxi.client.core.app.AppModule", "provideQUpNotificationManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      contextBinding = (Binding<Context>) linker.requestBinding("@com.mivitra.taxi.library.anotation.ForApp()/android.content.Context", AppModule.class, getClass().getClassLoader());
      notificationManagerBinding = (Binding<NotificationManager>) linker.requestBinding("android.app.NotificationManager", AppModule.class, getClass().getClassLoader());
      // AppModule.class is passed as the requiring party, so a failed lookup is reported against
      // this module.
      busBinding = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", AppModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(contextBinding);
      getBindings.add(notificationManagerBinding);
      // All three are reported so the linker links each one before get reads them.
      getBindings.add(busBinding);
    }

    @Override
    public QUpNotificationManager get() {
      // Argument order follows the module method's parameters: context, then notification manager,
      // then bus.
      return module.provideQUpNotificationManager(contextBinding.get(), notificationManagerBinding.get(), busBinding.get());
    }
  }

  /**
   * The Bus is a singleton of the application graph, so this instance is also the one the activity
   * graph's QUpListener receives.
   */
  public static final class ProvideBusProvidesAdapter extends ProvidesBinding<Bus> {
    public final AppModule module;

    public ProvideBusProvidesAdapter(AppModule module) {
      super("com.squareup.otto.Bus", true, "com.mivitra.taxi.client.core.app.AppModule", "provideBus");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Bus get() {
      return module.provideBus();
    }
  }

  public static final class ProviderNotificationManagerProvidesAdapter extends ProvidesBinding<NotificationManager> {
    public final AppModule module;

    public ProviderNotificationManagerProvidesAdapter(AppModule module) {
      super("android.app.NotificationManager", true, "com.mivitra.taxi.client.core.app.AppModule", "providerNotificationManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public NotificationManager get() {
      return module.providerNotificationManager();
    }
  }

  public static final class ProvideApplicationContextProvidesAdapter extends ProvidesBinding<Context> {
    public final AppModule module;

    public ProvideApplicationContextProvidesAdapter(AppModule module) {
      super("@com.mivitra.taxi.library.anotation.ForApp()/android.content.Context", true, "com.mivitra.taxi.client.core.app.AppModule", "provideApplicationContext");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Context get() {
      // Returns the application instance held by the module.
      return module.provideApplicationContext();
    }
  }
}
