/*
 * Dagger binding that creates a NewBookFragment and fills its injected members. attach must run
 * first, because it asks the linker for the ActionBar binding and for the members binding of
 * PsgFragment; both fields stay null until then. get builds a new fragment and hands it to
 * injectMembers. injectMembers sets actionBar and then lets the PsgFragment binding fill the
 * inherited members.
 */
package com.mivitra.taxi.client.feature.trip;

import android.support.v7.app.ActionBar;

import com.mivitra.taxi.client.core.app.PsgFragment;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class NewBookFragment$$InjectAdapter extends Binding<NewBookFragment> {

  public Binding<ActionBar> actionBarBinding;
  public Binding<PsgFragment> psgFragmentBinding;

  public NewBookFragment$$InjectAdapter() {
    // The false flag marks the binding as not a singleton, so each get builds a new fragment.
    super("com.mivitra.taxi.client.feature.trip.NewBookFragment", "members/com.mivitra.taxi.client.feature.trip.NewBookFragment", false, NewBookFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    actionBarBinding = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", NewBookFragment.class, getClass().getClassLoader());
    psgFragmentBinding = (Binding<PsgFragment>) linker.requestBinding("members/com.mivitra.taxi.client.core.app.PsgFragment", NewBookFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are reported as member-injection dependencies; neither is a constructor argument.
    injectMembersBindings.add(actionBarBinding);
    injectMembersBindings.add(psgFragmentBinding);
  }

  @Override
  public NewBookFragment get() {
    NewBookFragment result = new NewBookFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(NewBookFragment object) {
    object.actionBar = actionBarBinding.get();
    // Compiles only because NewBookFragment is a PsgFragment.
    psgFragmentBinding.injectMembers(object);
  }

}
