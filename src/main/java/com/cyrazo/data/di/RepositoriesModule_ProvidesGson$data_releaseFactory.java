/*
 * Gets a Gson from the module's no-argument provides method and hands it out only if it is not
 * null. The factory keeps just the module, and each get calls the module again. Any reuse of one
 * Gson is therefore up to the module or the component's scoping.
 */
package com.cyrazo.data.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory that provides the shared Gson through RepositoriesModule.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RepositoriesModule_ProvidesGson$data_releaseFactory implements Factory<Gson> {
  private final RepositoriesModule module;

  public RepositoriesModule_ProvidesGson$data_releaseFactory(RepositoriesModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    return providesGson$data_release(module);
  }

  public static RepositoriesModule_ProvidesGson$data_releaseFactory create(RepositoriesModule module) {
    return new RepositoriesModule_ProvidesGson$data_releaseFactory(module);
  }

  public static Gson providesGson$data_release(RepositoriesModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesGson$data_release());
  }
}
