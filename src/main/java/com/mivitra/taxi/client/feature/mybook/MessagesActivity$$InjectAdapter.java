/*
 * Dagger binding that builds and fills a MessagesActivity. attach must run first: it asks the
 * linker for the ActionBar, the NotificationManager and the PsgActivity members binding.
 * getDependencies then reports all three as members-injection dependencies. get creates a new
 * activity through the no-argument constructor and hands it to injectMembers, which sets the two
 * injected fields and lets the PsgActivity binding fill the inherited ones.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.app.NotificationManager;
import android.support.v7.app.ActionBar;

import com.mivitra.taxi.client.core.app.PsgActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class MessagesActivity$$InjectAdapter extends Binding<MessagesActivity> {
	public Binding<ActionBar> actionBarBinding;
	public Binding<NotificationManager> notificationManagerBinding;
	public Binding<PsgActivity> activityBinding;

	public MessagesActivity$$InjectAdapter() {
		// The first key is the provision key and the second the members-injection key. false marks
		// the binding as not a singleton, so each get returns a new instance.
		super("com.mivitra.taxi.client.feature.mybook.MessagesActivity", "members/com.mivitra.taxi.client.feature.mybook.MessagesActivity", false,
			MessagesActivity.class);
	}

	@Override
	public void attach(Linker linker) {
		actionBarBinding = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", MessagesActivity.class, getClass().getClassLoader());
		notificationManagerBinding = (Binding<NotificationManager>) linker.requestBinding("android.app.NotificationManager", MessagesActivity.class, getClass()
			.getClassLoader());
		activityBinding = (Binding<PsgActivity>) linker.requestBinding("members/com.mivitra.taxi.client.core.app.PsgActivity", MessagesActivity.class,
			getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(actionBarBinding);
		injectMembersBindings.add(notificationManagerBinding);
		injectMembersBindings.add(activityBinding);
	}

	@Override
	public MessagesActivity get() {
		MessagesActivity result = new MessagesActivity();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(MessagesActivity object) {
		object.mActionBar = actionBarBinding.get();
		object.notificationManager = notificationManagerBinding.get();
		// Inherited fields are filled after this class's own, through the superclass binding
		// requested in attach.
		activityBinding.injectMembers(object);
	}
}
