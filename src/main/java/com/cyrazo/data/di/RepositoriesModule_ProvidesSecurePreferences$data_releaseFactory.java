/*
 * Produces SecurePreferences from a Context: get pulls the Context from its provider and passes
 * it, with the module, to the static provides method. That method calls the module and turns a
 * null result into a NullPointerException. No instance is stored, so repeated gets each reach the
 * module.
 */
package com.cyrazo.data.di;

import android.content.Context;

import com.cyrazo.android.util.SecurePreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that provides the secure preferences of the session through RepositoriesModule.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RepositoriesModule_ProvidesSecurePreferences$data_releaseFactory implements Factory<SecurePreferences> {
  private final RepositoriesModule module;

  // Which Context arrives, application or another, is decided by the graph's binding, not here.
  private final Provider<Context> contextProvider;

  public RepositoriesModule_ProvidesSecurePreferences$data_releaseFactory(RepositoriesModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SecurePreferences get() {
    return providesSecurePreferences$data_release(module, contextProvider.get());
  }

  public static RepositoriesModule_ProvidesSecurePreferences$data_releaseFactory create(RepositoriesModule module, Provider<Context> contextProvider) {
    return new RepositoriesModule_ProvidesSecurePreferences$data_releaseFactory(module, contextProvider);
  }

  public static SecurePreferences providesSecurePreferences$data_release(RepositoriesModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.providesSecurePreferences$data_release(context));
  }
}
