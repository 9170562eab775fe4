/*
 * Supplies the injection binding for NotificationService. attach resolves two bindings through the
 * linker, getDependencies reports them, and get or injectMembers use them to fill a service
 * instance. attach must run before get or injectMembers, because both read the binding fields it
 * sets, and those fields are null until then.
 */
package com.mivitra.taxi.client.feature.notification;

import com.google.firebase.messaging.FirebaseMessagingService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link Binding} representing a NotificationService.  This adapter is used
 * to inject annotated fields and attach annotated methods of NotificationService
 *
 */
public final class NotificationService$$InjectAdapter
        extends Binding<NotificationService> {
    public Binding<QUpNotificationManager> notificationManagerBinding;
    public Binding<FirebaseMessagingService> messagingServiceBinding;

    public NotificationService$$InjectAdapter() {
        // Passes the provide key, the members key with its "members/" prefix, false for not
        // singleton so that get builds a new service on every call, and the class that requires
        // the binding.
        super("com.mivitra.taxi.client.feature.notification.NotificationService",
                "members/com.mivitra.taxi.client.feature.notification.NotificationService",
                false,
                NotificationService.class);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
        notificationManagerBinding =
                (Binding<QUpNotificationManager>) linker.requestBinding(
                        "com.mivitra.taxi.client.feature.notification.QUpNotificationManager",
                        NotificationService.class,
                        NotificationService$$InjectAdapter.class.getClassLoader());
        // The members key of the Firebase superclass asks for injection of that type's own fields.
        // The trailing false and true mean it need not have injectable members and may come from a
        // library.
        messagingServiceBinding =
                (Binding<FirebaseMessagingService>) linker.requestBinding(
                        "members/com.google.firebase.messaging.FirebaseMessagingService",
                        NotificationService.class,
                        NotificationService$$InjectAdapter.class.getClassLoader(),
                        false, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings,
                                          Set<Binding<?>> injectMembersBindings) {
        // Both go into the members-injection set and the first set stays empty, since no
        // constructor parameters are injected.
        injectMembersBindings.add(notificationManagerBinding);
        injectMembersBindings.add(messagingServiceBinding);
    }

    /**
     * {@inheritDoc}
     */
    @Override public NotificationService get() {
        NotificationService result = new NotificationService();
        injectMembers(result);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override public void injectMembers(NotificationService object) {
        object.notificationManager = notificationManagerBinding.get();
        // The own field is filled first, then the superclass members are delegated to that type's
        // binding.
        messagingServiceBinding.injectMembers(object);
    }

}
