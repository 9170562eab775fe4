/*
 * Dagger module adapter for QUpServiceModule. It declares QUPService members injection as its only
 * entry point, lists no static injections or includes, and creates the empty module instance on
 * request.
 */
package com.mivitra.taxi.client.core.service;

import dagger.internal.ModuleAdapter;

/**
 * A manifest of {@code @Provides} methods for QUPService$QUpServiceModule.
 */
public final class QUPService$QUpServiceModule$$ModuleAdapter extends ModuleAdapter<QUPService.QUpServiceModule> {
  public static final String[] INJECTS = { "members/com.mivitra.taxi.client.core.service.QUPService", };
  public static final Class<?>[] STATIC_INJECTIONS = { };
  public static final Class<?>[] INCLUDES = { };

  public QUPService$QUpServiceModule$$ModuleAdapter() {
    super(QUPService.QUpServiceModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override public QUPService.QUpServiceModule newModule() {
    return new QUPService.QUpServiceModule();
  }
}
