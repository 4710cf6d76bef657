/*
 * Returns Dispatchers.IO through DispatcherModule's object instance. The factory has no
 * dependencies, so a single instance, built lazily, serves every caller of create.
 */
package com.cyrazo.data.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Dagger factory that provides the IO dispatcher through DispatcherModule.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DispatcherModule_ProvidesIoDispatcherFactory implements Factory<CoroutineDispatcher> {
  @Override
  public CoroutineDispatcher get() {
    return providesIoDispatcher();
  }

  // No new object is made; the holder class supplies the same factory on every call.
  public static DispatcherModule_ProvidesIoDispatcherFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CoroutineDispatcher providesIoDispatcher() {
    // INSTANCE is the object singleton of DispatcherModule.
    return Preconditions.checkNotNullFromProvides(DispatcherModule.INSTANCE.providesIoDispatcher());
  }

  // The holder class initializes on first use of create, so the factory is built lazily and once,
  // under class-initialization rules.
  private static final class InstanceHolder {
    private static final DispatcherModule_ProvidesIoDispatcherFactory INSTANCE = new DispatcherModule_ProvidesIoDispatcherFactory();
  }
}
