/*
 * Dagger binding that builds a FleetCodeActivity and fills in its injected members. attach asks
 * the Linker for the ActionBar binding and for the members-injection binding of PsgActivity, and
 * getDependencies reports both of them. injectMembers then sets actionBar and hands the object to
 * the PsgActivity binding so the superclass fields are injected too. attach must run before get or
 * injectMembers, because both binding fields start out null.
 */
package com.mivitra.taxi.client.feature.signin;

import android.support.v7.app.ActionBar;

import com.mivitra.taxi.client.core.app.PsgActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class FleetCodeActivity$$InjectAdapter extends Binding<FleetCodeActivity> {
  public Binding<ActionBar> actionBar;
  public Binding<PsgActivity> supertype;

  public FleetCodeActivity$$InjectAdapter() {
    super("com.mivitra.taxi.client.feature.signin.FleetCodeActivity", "members/com.mivitra.taxi.client.feature.signin.FleetCodeActivity", false, FleetCodeActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    actionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", FleetCodeActivity.class, getClass().getClassLoader());
    // The "members/" key asks only for member injection of PsgActivity, so the activity's
    // inherited fields are filled without building a separate PsgActivity.
    supertype = (Binding<PsgActivity>) linker.requestBinding("members/com.mivitra.taxi.client.core.app.PsgActivity", FleetCodeActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(actionBar);
    injectMembersBindings.add(supertype);
  }

  @Override
  public FleetCodeActivity get() {
    FleetCodeActivity result = new FleetCodeActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FleetCodeActivity object) {
    object.actionBar = actionBar.get();
    // Subclass field first, then the supertype binding, which injects the fields declared on
    // PsgActivity into the same object.
    supertype.injectMembers(object);
  }
}
