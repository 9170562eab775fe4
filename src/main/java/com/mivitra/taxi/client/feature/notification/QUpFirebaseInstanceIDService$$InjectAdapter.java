/*
 * Supplies the injection binding for QUpFirebaseInstanceIDService. attach resolves the Otto Bus
 * binding and the superclass members binding through the linker, getDependencies reports both, and
 * get or injectMembers use them to fill a service instance. attach must run before get or
 * injectMembers, since both read the binding fields it sets.
 */
package com.mivitra.taxi.client.feature.notification;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link Binding} representing a QUpFirebaseInstanceIDService.  This adapter is used
 * to inject annotated fields and attach annotated methods of QUpFirebaseInstanceIDService
 *
 */
public final class QUpFirebaseInstanceIDService$$InjectAdapter
        extends Binding<QUpFirebaseInstanceIDService> {
    public Binding<Bus> busBinding;
    public Binding<FirebaseInstanceIdService> instanceIdServiceBinding;

    public QUpFirebaseInstanceIDService$$InjectAdapter() {
        // Passes the provide key, the "members/" key, false for not singleton so that each get
        // call builds a new service, and the requiring class.
        super("com.mivitra.taxi.client.feature.notification.QUpFirebaseInstanceIDService",
                "members/com.mivitra.taxi.client.feature.notification.QUpFirebaseInstanceIDService",
                false,
                QUpFirebaseInstanceIDService.class);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
        busBinding =
                (Binding<Bus>) linker.requestBinding(
                        "com.squareup.otto.Bus",
                        QUpFirebaseInstanceIDService.class,
                        QUpFirebaseInstanceIDService$$InjectAdapter.class.getClassLoader());
        // The superclass members key has false and true at the end: the type need not have
        // injectable members and may come from a library.
        instanceIdServiceBinding =
                (Binding<FirebaseInstanceIdService>) linker.requestBinding(
                        "members/com.google.firebase.iid.FirebaseInstanceIdService",
                        QUpFirebaseInstanceIDService.class,
                        QUpFirebaseInstanceIDService$$InjectAdapter.class.getClassLoader(),
                        false, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings,
                                          Set<Binding<?>> injectMembersBindings) {
        // Both go into the members-injection set and the first set stays empty, because the
        // service is built with its no-argument constructor.
        injectMembersBindings.add(busBinding);
        injectMembersBindings.add(instanceIdServiceBinding);
    }

    /**
     * {@inheritDoc}
     */
    @Override public QUpFirebaseInstanceIDService get() {
        QUpFirebaseInstanceIDService result = new QUpFirebaseInstanceIDService();
        injectMembers(result);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override public void injectMembers(QUpFirebaseInstanceIDService object) {
        object.bus = busBinding.get();
        // The bus field is set first, then injection of the superclass's own members is delegated
        // to its binding.
        instanceIdServiceBinding.injectMembers(object);
    }

}
