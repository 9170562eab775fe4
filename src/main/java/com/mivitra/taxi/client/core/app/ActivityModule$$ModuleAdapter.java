/*
 * Feeds Dagger 1 the bindings of ActivityModule without reflection. The constructor declares which
 * classes may be member-injected, and getBindings registers one ProvidesBinding per provider
 * method under its string key. Each binding calls straight into the module instance it was given.
 * The QUpListener binding asks the Linker for the Bus binding in attach, reports it from
 * getDependencies and reads it in get, so linking must finish before any get call.
 */
package com.mivitra.taxi.client.core.app;

import android.app.Activity;
import android.support.v7.app.ActionBar;

import com.mivitra.taxi.client.core.service.QUpListener;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

public final class ActivityModule$$ModuleAdapter extends ModuleAdapter<ActivityModule> {
  /**
   * Each "members/" key names a class whose fields this graph may inject; the 17 entries match the
   * injects array of ActivityModule one for one and in the same order.
   */
  public static final String[] INJECTS = { "members/com.mivitra.taxi.client.feature.signin.SignInActivity", "members/com.mivitra.taxi.client.feature.intro.IntroActivity", "members/com.mivitra.taxi.client.core.app.QUpMainActivity", "members/com.mivitra.taxi.client.feature.profile.ProfileEditActivity", "members/com.mivitra.taxi.client.feature.payment.CardEditActivity", "members/com.mivitra.taxi.client.feature.mybook.MyBookActivity", "members/com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity", "members/com.mivitra.taxi.client.feature.receipt.ReceiptDetailActivity", "members/com.mivitra.taxi.client.feature.inbox.InboxFragment", "members/com.mivitra.taxi.client.feature.about.TermOfUseActivity", "members/com.mivitra.taxi.client.feature.about.AboutFragment", "members/com.mivitra.taxi.client.feature.location.SearchLocationActivity", "members/com.mivitra.taxi.client.feature.launch.SplashActivity", "members/com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity", "members/com.mivitra.taxi.client.feature.mybook.MessagesActivity", "members/com.mivitra.taxi.client.feature.update.UpdateActivity", "members/com.mivitra.taxi.client.feature.signin.FleetCodeActivity", };
  public static final Class<?>[] STATIC_INJECTIONS = { };
  public static final Class<?>[] INCLUDES = { };

  public ActivityModule$$ModuleAdapter() {
    // The flags after the arrays are overrides false, complete true and library true. With no
    // newModule override, the base adapter cannot build the module, so the caller must pass an
    // ActivityModule that already holds its activity.
    super(ActivityModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public void getBindings(BindingsGroup bindings, ActivityModule module) {
    // These keys are plain type names with no qualifier prefix, so only unqualified requests for
    // these three types resolve here.
    bindings.contributeProvidesBinding("android.app.Activity", new ProvideActivityContextProvidesAdapter(module));
    bindings.contributeProvidesBinding("android.support.v7.app.ActionBar", new ProvideActionBarProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.mivitra.taxi.client.core.service.QUpListener", new ListenerProvidesAdapter(module));
  }

  /**
   * Builds the QUpListener through module.listener, which needs the Bus from the graph this one is
   * added to.
   */
  public static final class ListenerProvidesAdapter extends ProvidesBinding<QUpListener> {
    public final ActivityModule module;
    public Binding<Bus> busBinding;

    public ListenerProvidesAdapter(ActivityModule module) {
      // The true flag marks a singleton, so the linker caches the first result and module.listener
      // runs once per graph; "listener" is the provider method name used in error messages.
      super("com.mivitra.taxi.client.core.service.QUpListener", true, "com.mivitra.taxi.client.core.app.ActivityModule", "listener");
      this.module = module;
      // Library mode keeps Dagger from reporting this binding as unused when nothing injects it.
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // ActivityModule has no Bus provider, so the key is resolved from the parent graph;
      // busBinding stays null until this runs.
      busBinding = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", ActivityModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting the Bus binding lets the linker check and link it before get reads it.
      getBindings.add(busBinding);
    }

    @Override
    public QUpListener get() {
      // The Bus is fetched at call time, and since the parent binding is a singleton the listener
      // shares the application graph's Bus.
      return module.listener(busBinding.get());
    }
  }

  public static final class ProvideActionBarProvidesAdapter extends ProvidesBinding<ActionBar> {
    public final ActivityModule module;

    public ProvideActionBarProvidesAdapter(ActivityModule module) {
      super("android.support.v7.app.ActionBar", true, "com.mivitra.taxi.client.core.app.ActivityModule", "provideActionBar");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ActionBar get() {
      // Nothing is cached here; caching comes from the singleton flag passed to super.
      return module.provideActionBar();
    }
  }

  public static final class ProvideActivityContextProvidesAdapter extends ProvidesBinding<Activity> {
    public final ActivityModule module;

    public ProvideActivityContextProvidesAdapter(ActivityModule module) {
      super("android.app.Activity", true, "com.mivitra.taxi.client.core.app.ActivityModule", "provideActivityContext");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Activity get() {
      return module.provideActivityContext();
    }
  }
}
