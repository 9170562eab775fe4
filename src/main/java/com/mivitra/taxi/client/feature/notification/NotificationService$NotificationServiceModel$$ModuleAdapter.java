/*
 * Describes NotificationServiceModel to the injection framework: the one type it can inject, that
 * it has no static injections or included modules, and how to build an instance of it.
 */
package com.mivitra.taxi.client.feature.notification;

import dagger.internal.ModuleAdapter;

/**
 * A manifest of {@linkplain NotificationService.NotificationServiceModel module} adapters.
 *
 */
public final class NotificationService$NotificationServiceModel$$ModuleAdapter extends ModuleAdapter<NotificationService.NotificationServiceModel> {
    public static final String[] INJECTS = { "members/com.mivitra.taxi.client.feature.notification.NotificationService", };
    public static final Class<?>[] STATIC_INJECTIONS = {  };
    public static final Class<?>[] INCLUDES = {  };

    public NotificationService$NotificationServiceModel$$ModuleAdapter() {
        // false marks a module that does not override other bindings, the first true marks it as
        // complete, and the last false marks it as not a library module.
        super(NotificationService.NotificationServiceModel.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
    }

    @Override
    public NotificationService.NotificationServiceModel newModule() {
        return new NotificationService.NotificationServiceModel();
    }
}
