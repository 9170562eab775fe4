/*
 * Creates SearchLocationActivity objects and fills their injected fields for Dagger's object
 * graph. attach must run first, because it looks up the two bindings that every other method
 * reads. getDependencies reports both bindings as member-injection dependencies. get builds a new
 * activity and hands it to injectMembers, which sets actionBar and then lets the PsgActivity
 * binding fill the inherited fields on the same object.
 */
package com.mivitra.taxi.client.feature.location;

import android.support.v7.app.ActionBar;

import com.mivitra.taxi.client.core.app.PsgActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SearchLocationActivity$$InjectAdapter extends Binding<SearchLocationActivity> {
    public Binding<ActionBar> actionBarBinding;
    public Binding<PsgActivity> psgActivityBinding;

    public SearchLocationActivity$$InjectAdapter() {
        super("com.mivitra.taxi.client.feature.location.SearchLocationActivity", "members/com.mivitra.taxi.client.feature.location.SearchLocationActivity", false, SearchLocationActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        actionBarBinding = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", SearchLocationActivity.class, SearchLocationActivity$$InjectAdapter.class.getClassLoader());
        // The "members/" key requests the superclass's field injector rather than a provider, so
        // injectMembers can fill PsgActivity's own fields on this instance.
        psgActivityBinding = (Binding<PsgActivity>) linker.requestBinding("members/com.mivitra.taxi.client.core.app.PsgActivity", SearchLocationActivity.class, SearchLocationActivity$$InjectAdapter.class.getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(actionBarBinding);
        injectMembersBindings.add(psgActivityBinding);
    }

    @Override
    public SearchLocationActivity get() {
        SearchLocationActivity result = new SearchLocationActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(SearchLocationActivity object) {
        object.actionBar = actionBarBinding.get();
        psgActivityBinding.injectMembers(object);
    }
}
