/*
 * Dagger 1 binding that builds SignInActivity and fills its injected fields. attach looks up an
 * ActionBar binding and the members binding of PsgActivity, and getDependencies reports both.
 * injectMembers sets actionBar and then hands the object to the supertype binding, so inherited
 * fields are injected too. attach must run before get or injectMembers, because both binding
 * fields start out null.
 */
package com.mivitra.taxi.client.feature.signin;

import android.support.v7.app.ActionBar;

import com.mivitra.taxi.client.core.app.PsgActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SignInActivity$$InjectAdapter extends Binding<SignInActivity> {
	public Binding<ActionBar> actionBar;
	public Binding<PsgActivity> supertype;

	public SignInActivity$$InjectAdapter() {
		super("com.mivitra.taxi.client.feature.signin.SignInActivity",
				"members/com.mivitra.taxi.client.feature.signin.SignInActivity",
				false, SignInActivity.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		actionBar = (Binding<ActionBar>) linker.requestBinding(
				"android.support.v7.app.ActionBar", SignInActivity.class,
				SignInActivity$$InjectAdapter.class.getClassLoader());
		supertype = (Binding<PsgActivity>) linker.requestBinding(
				"members/com.mivitra.taxi.client.core.app.PsgActivity",
				SignInActivity.class, SignInActivity$$InjectAdapter.class
						.getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
			Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(actionBar);
		injectMembersBindings.add(supertype);
	}

	@Override
	public SignInActivity get() {
		SignInActivity result = new SignInActivity();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(SignInActivity object) {
		object.actionBar = actionBar.get();
		// Delegating to the superclass binding injects the fields that PsgActivity declares.
		supertype.injectMembers(object);
	}

}
