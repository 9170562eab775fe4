/*
 * Creates PaymentCompletedActivity instances and fills their injected fields for the Dagger
 * linker. attach resolves two bindings: one for the ActionBar and one for the members of the
 * PsgActivity superclass. getDependencies reports both bindings as member-injection dependencies.
 * attach must run before get or injectMembers, because both read the bindings it stores.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.support.v7.app.ActionBar;

import com.mivitra.taxi.client.core.app.PsgActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;


public final class PaymentCompletedActivity$$InjectAdapter extends Binding<PaymentCompletedActivity> {
  public Binding<ActionBar> actionBarBinding;
  public Binding<PsgActivity> psgActivityBinding;

  public PaymentCompletedActivity$$InjectAdapter() {
    // The first key provides the activity itself and the second is its members key; the false flag
    // marks the binding as not a singleton.
    super("com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity", "members/com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity", false, PaymentCompletedActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    actionBarBinding = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", PaymentCompletedActivity.class, PaymentCompletedActivity$$InjectAdapter.class.getClassLoader());
    // The binding is requested under the members/ key, so it injects PsgActivity's own fields into
    // this object rather than supplying a separate PsgActivity.
    psgActivityBinding = (Binding<PsgActivity>) linker.requestBinding("members/com.mivitra.taxi.client.core.app.PsgActivity", PaymentCompletedActivity.class, PaymentCompletedActivity$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(actionBarBinding);
    injectMembersBindings.add(psgActivityBinding);
  }

  @Override
  public PaymentCompletedActivity get() {
    PaymentCompletedActivity result = new PaymentCompletedActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PaymentCompletedActivity object) {
    // This class's own field is set first, then injection is handed to the superclass binding, so
    // fields declared in PsgActivity are filled as well.
    object.actionBar = actionBarBinding.get();
    psgActivityBinding.injectMembers(object);
  }

}
