/*
 * Wires dependency injection for the card edit screen. attach looks up bindings for the ActionBar
 * and for the members of the PsgActivity supertype, so it must run before get or injectMembers,
 * whose fields are null until then. injectMembers assigns the actionBar field and hands the same
 * object to the supertype binding; get builds a new instance with the no-arg constructor and runs
 * the same member injection.
 */
package com.mivitra.taxi.client.feature.payment;

import android.support.v7.app.ActionBar;

import com.mivitra.taxi.client.core.app.PsgActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CardEditActivity$$InjectAdapter extends Binding<CardEditActivity> {
    public Binding<ActionBar> actionBarBinding;
    public Binding<PsgActivity> psgActivityBinding;

    public CardEditActivity$$InjectAdapter() {
        super("com.mivitra.taxi.client.feature.payment.CardEditActivity", "members/com.mivitra.taxi.client.feature.payment.CardEditActivity", false, CardEditActivity.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        actionBarBinding = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", CardEditActivity.class, CardEditActivity$$InjectAdapter.class.getClassLoader());
        psgActivityBinding = (Binding<PsgActivity>) linker.requestBinding("members/com.mivitra.taxi.client.core.app.PsgActivity", CardEditActivity.class, CardEditActivity$$InjectAdapter.class.getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
                                Set<Binding<?>> injectMembersBindings) {
        // Both bindings go into the members set and none into the get set, because get calls a
        // constructor that takes no injected arguments.
        injectMembersBindings.add(actionBarBinding);
        injectMembersBindings.add(psgActivityBinding);
    }

    @Override
    public CardEditActivity get() {
        CardEditActivity result = new CardEditActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(CardEditActivity object) {
        object.actionBar = actionBarBinding.get();
        psgActivityBinding.injectMembers(object);
    }
}
