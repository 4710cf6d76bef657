/*
 * Gets a Model.UUIDGenerator from the module's no-argument provides method and fails with a
 * NullPointerException if the module returns null. Each get calls the module again and stores
 * nothing.
 */
package com.cyrazo.data.di;

import com.cyrazo.data.model.Model;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory that provides the UUID generator through RepositoriesModule.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RepositoriesModule_ProvidesUuidGenerator$data_releaseFactory implements Factory<Model.UUIDGenerator> {
  private final RepositoriesModule module;

  public RepositoriesModule_ProvidesUuidGenerator$data_releaseFactory(RepositoriesModule module) {
    this.module = module;
  }

  @Override
  public Model.UUIDGenerator get() {
    // Any sharing of one generator across injection sites comes from the module or the component
    // scope, not from this class.
    return providesUuidGenerator$data_release(module);
  }

  public static RepositoriesModule_ProvidesUuidGenerator$data_releaseFactory create(RepositoriesModule module) {
    return new RepositoriesModule_ProvidesUuidGenerator$data_releaseFactory(module);
  }

  public static Model.UUIDGenerator providesUuidGenerator$data_release(RepositoriesModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesUuidGenerator$data_release());
  }
}
