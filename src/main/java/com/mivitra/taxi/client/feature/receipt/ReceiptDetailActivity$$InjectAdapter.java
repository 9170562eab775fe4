/*
 * Dagger binding that creates and injects the receipt screen. attach asks the linker for the
 * ActionBar binding and for the members binding of PsgActivity. getDependencies reports both as
 * members-injection dependencies. injectMembers sets actionBar, then hands the object to the
 * parent binding for its inherited fields. get builds a fresh activity and runs the same
 * injection, so attach must run before either.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.support.v7.app.ActionBar;

import com.mivitra.taxi.client.core.app.PsgActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ReceiptDetailActivity$$InjectAdapter extends Binding<ReceiptDetailActivity> {
  /**
   * Null until attach runs, and injectMembers dereferences it.
   */
  public Binding<ActionBar> actionBar;
  public Binding<PsgActivity> supertype;

  public ReceiptDetailActivity$$InjectAdapter() {
    super("com.mivitra.taxi.client.feature.receipt.ReceiptDetailActivity", "members/com.mivitra.taxi.client.feature.receipt.ReceiptDetailActivity", false, ReceiptDetailActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    actionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", ReceiptDetailActivity.class, getClass().getClassLoader());
    supertype = (Binding<PsgActivity>) linker.requestBinding("members/com.mivitra.taxi.client.core.app.PsgActivity", ReceiptDetailActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(actionBar);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ReceiptDetailActivity get() {
    ReceiptDetailActivity result = new ReceiptDetailActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ReceiptDetailActivity object) {
    object.actionBar = actionBar.get();
    supertype.injectMembers(object);
  }

}
