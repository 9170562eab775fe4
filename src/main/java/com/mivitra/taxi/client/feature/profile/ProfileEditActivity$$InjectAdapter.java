/*
 * Dagger binding that creates ProfileEditActivity instances and fills their injected members.
 * attach must run first to resolve the ActionBar binding and the members binding of the
 * PsgActivity superclass. injectMembers then sets the actionBar field and delegates the superclass
 * fields to that binding.
 */
package com.mivitra.taxi.client.feature.profile;

import android.support.v7.app.ActionBar;

import com.mivitra.taxi.client.core.app.PsgActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * {@link Binding} for {@link ProfileEditActivity}.
 */
public final class ProfileEditActivity$$InjectAdapter extends Binding<ProfileEditActivity> {

  public Binding<ActionBar> actionBarBinding;
  public Binding<PsgActivity> psgActivityBinding;

  public ProfileEditActivity$$InjectAdapter() {
    super("com.mivitra.taxi.client.feature.profile.ProfileEditActivity", "members/com.mivitra.taxi.client.feature.profile.ProfileEditActivity", false, ProfileEditActivity.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    actionBarBinding = (Binding<ActionBar>)linker.requestBinding("android.support.v7.app.ActionBar", ProfileEditActivity.class, ProfileEditActivity$$InjectAdapter.class.getClassLoader());
    // The members/ key asks for the superclass's field injection, not for a way to construct it.
    psgActivityBinding = (Binding<PsgActivity>)linker.requestBinding("members/com.mivitra.taxi.client.core.app.PsgActivity", ProfileEditActivity.class, ProfileEditActivity$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are listed only as member-injection dependencies; construction needs none, since get
    // uses the no-argument constructor.
    injectMembersBindings.add(actionBarBinding);
    injectMembersBindings.add(psgActivityBinding);
  }

  @Override
  public ProfileEditActivity get() {
    ProfileEditActivity result = new ProfileEditActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ProfileEditActivity object) {
    object.actionBar = actionBarBinding.get();
    // The superclass's fields are injected through its own binding after actionBar is set.
    psgActivityBinding.injectMembers(object);
  }

}
