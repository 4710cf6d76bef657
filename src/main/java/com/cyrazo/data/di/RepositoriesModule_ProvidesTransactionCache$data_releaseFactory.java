/*
 * Produces the TransactionCache from a Context pulled from its provider, through the module's
 * provides method, and refuses a null result. The component builds the factory with create and
 * calls get when the cache is needed. The static method serves direct calls that already have a
 * Context in hand. Nothing is cached here, so one shared cache relies on the module or on
 * component scoping.
 */
package com.cyrazo.data.di;

import android.content.Context;

import com.cyrazo.data.repository.cache.TransactionCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that provides the transaction cache through RepositoriesModule.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RepositoriesModule_ProvidesTransactionCache$data_releaseFactory implements Factory<TransactionCache> {
  private final RepositoriesModule module;

  private final Provider<Context> contextProvider;

  public RepositoriesModule_ProvidesTransactionCache$data_releaseFactory(RepositoriesModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public TransactionCache get() {
    return providesTransactionCache$data_release(module, contextProvider.get());
  }

  public static RepositoriesModule_ProvidesTransactionCache$data_releaseFactory create(RepositoriesModule module, Provider<Context> contextProvider) {
    return new RepositoriesModule_ProvidesTransactionCache$data_releaseFactory(module, contextProvider);
  }

  public static TransactionCache providesTransactionCache$data_release(RepositoriesModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.providesTransactionCache$data_release(context));
  }
}
