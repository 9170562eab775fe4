/*
 * Supplies InboxFragment instances and fills their injected members for Dagger. attach asks the
 * Linker for an ActionBar binding and for the PsgFragment members binding. get and injectMembers
 * then set actionBar and pass the rest of the injection to that supertype binding.
 */
package com.mivitra.taxi.client.feature.inbox;

import android.support.v7.app.ActionBar;

import com.mivitra.taxi.client.core.app.PsgFragment;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class InboxFragment$$InjectAdapter extends Binding<InboxFragment> {
  public Binding<ActionBar> actionBar;
  public Binding<PsgFragment> supertype;

  public InboxFragment$$InjectAdapter() {
    super("com.mivitra.taxi.client.feature.inbox.InboxFragment", "members/com.mivitra.taxi.client.feature.inbox.InboxFragment", false, InboxFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // attach must run before get or injectMembers, because both binding fields stay null until the
    // linker fills them here.
    actionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", InboxFragment.class, getClass().getClassLoader());
    supertype = (Binding<PsgFragment>) linker.requestBinding("members/com.mivitra.taxi.client.core.app.PsgFragment", InboxFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are listed only as members-injection dependencies, because the fragment itself
    // is built with its no-argument constructor.
    injectMembersBindings.add(actionBar);
    injectMembersBindings.add(supertype);
  }

  @Override
  public InboxFragment get() {
    InboxFragment result = new InboxFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(InboxFragment object) {
    object.actionBar = actionBar.get();
    // The superclass's injected members are filled after actionBar.
    supertype.injectMembers(object);
  }

}
