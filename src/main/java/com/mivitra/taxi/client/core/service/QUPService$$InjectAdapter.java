package com.mivitra.taxi.client.core.service;

import com.mivitra.taxi.client.core.app.LifecycleTracker;
import com.mivitra.taxi.client.feature.notification.QUpNotificationManager;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding to create QUPService instances for injection.
 */
public final class QUPService$$InjectAdapter extends Binding<QUPService>
{
  public Binding<Bus> busBinding;
  public Binding<QUpNotificationManager> notificationManagerBinding;
  public Binding<LifecycleTracker> lifecycleTrackerBinding;

  public QUPService$$InjectAdapter() {
    super("com.mivitra.taxi.client.core.service.QUPService", "members/com.mivitra.taxi.client.core.service.QUPService", false, QUPService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // The keys are fully qualified type names and must match the bindings provided by the graph,
    // or linking fails.
    busBinding = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", QUPService.class,
        getClass().getClassLoader());
    notificationManagerBinding = (Binding<QUpNotificationManager>) linker.requestBinding("com.mivitra.taxi.client.feature.notification.QUpNotificationManager", QUPService.class,
      getClass().getClassLoader());
    lifecycleTrackerBinding = (Binding<LifecycleTracker>) linker.requestBinding("com.mivitra.taxi.client.core.app.LifecycleTracker", QUPService.class,
      getClass().getClassLoader());
  }

  /**
   * Used internally to get a ready to inject list of all bindings that are required to create this type.
   * 'Required' in this context means that the binding must exist
   * @param getBindings A set which the dependencies need to be added to.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed as member injections because the fields are set after construction, not passed to the
    // constructor.
    injectMembersBindings.add(busBinding);
    injectMembersBindings.add(notificationManagerBinding);
    injectMembersBindings.add(lifecycleTrackerBinding);
  }

  /**
   * Used by dagger to create the bound type.
   */
  @Override public QUPService get() {
    // Builds the service through its no-argument constructor, then fills the injected fields.
    QUPService result = new QUPService();
    injectMembers(result);
    return result;
  }

  /**
   * Used internally to inject dependencies into members on the given instance.
   */
  @Override public void injectMembers(QUPService object) {
    // Same fields and order as requested in attach; onCreate relies on all three being set.
    object.bus = busBinding.get();
    object.notificationManager = notificationManagerBinding.get();
    object.lifecycleTracker = lifecycleTrackerBinding.get();
  }
}
