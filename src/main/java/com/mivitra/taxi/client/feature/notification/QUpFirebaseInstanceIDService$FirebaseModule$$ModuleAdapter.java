/*
 * Describes FirebaseModule to the injection framework: the one type it can inject, that it has no
 * static injections or included modules, and how to build an instance of it.
 */
package com.mivitra.taxi.client.feature.notification;

import dagger.internal.ModuleAdapter;

/**
 * A manifest of {@linkplain QUpFirebaseInstanceIDService.FirebaseModule module} adapters.
 *
 */
public final class QUpFirebaseInstanceIDService$FirebaseModule$$ModuleAdapter extends ModuleAdapter<QUpFirebaseInstanceIDService.FirebaseModule> {
    public static final String[] INJECTS = { "members/com.mivitra.taxi.client.feature.notification.QUpFirebaseInstanceIDService", };
    public static final Class<?>[] STATIC_INJECTIONS = {  };
    public static final Class<?>[] INCLUDES = {  };

    public QUpFirebaseInstanceIDService$FirebaseModule$$ModuleAdapter() {
        // false marks a module that does not override other bindings, the first true marks it as
        // complete, and the last false marks it as not a library module.
        super(QUpFirebaseInstanceIDService.FirebaseModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
    }

    @Override
    public QUpFirebaseInstanceIDService.FirebaseModule newModule() {
        return new QUpFirebaseInstanceIDService.FirebaseModule();
    }
}
