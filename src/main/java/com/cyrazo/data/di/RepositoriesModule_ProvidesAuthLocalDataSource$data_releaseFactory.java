/*
 * Produces an AuthLocalDataSource from the module's provides method, feeding it a
 * SecurePreferences and a TransactionCache drawn from their providers. The component builds the
 * factory through create with the three dependencies, then calls get whenever the binding is
 * needed. The static method also lets the component call the module directly with arguments it has
 * already resolved. Nothing is cached here, so each get yields whatever the module returns for
 * freshly fetched dependencies.
 */
package com.cyrazo.data.di;

import com.cyrazo.android.util.SecurePreferences;
import com.cyrazo.data.repository.auth.AuthLocalDataSource;
import com.cyrazo.data.repository.cache.TransactionCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that provides the AuthLocalDataSource through RepositoriesModule.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RepositoriesModule_ProvidesAuthLocalDataSource$data_releaseFactory implements Factory<AuthLocalDataSource> {
  private final RepositoriesModule module;

  private final Provider<SecurePreferences> securePreferencesProvider;

  private final Provider<TransactionCache> transactionCacheProvider;

  public RepositoriesModule_ProvidesAuthLocalDataSource$data_releaseFactory(RepositoriesModule module, Provider<SecurePreferences> securePreferencesProvider, Provider<TransactionCache> transactionCacheProvider) {
    this.module = module;
    this.securePreferencesProvider = securePreferencesProvider;
    this.transactionCacheProvider = transactionCacheProvider;
  }

  @Override
  public AuthLocalDataSource get() {
    // Both providers are asked on every call, SecurePreferences first.
    return providesAuthLocalDataSource$data_release(module, securePreferencesProvider.get(), transactionCacheProvider.get());
  }

  public static RepositoriesModule_ProvidesAuthLocalDataSource$data_releaseFactory create(RepositoriesModule module, Provider<SecurePreferences> securePreferencesProvider, Provider<TransactionCache> transactionCacheProvider) {
    return new RepositoriesModule_ProvidesAuthLocalDataSource$data_releaseFactory(module, securePreferencesProvider, transactionCacheProvider);
  }

  public static AuthLocalDataSource providesAuthLocalDataSource$data_release(RepositoriesModule instance, SecurePreferences securePreferences, TransactionCache transactionCache) {
    // A null from the module fails here with a NullPointerException instead of reaching the
    // injected class.
    return Preconditions.checkNotNullFromProvides(instance.providesAuthLocalDataSource$data_release(securePreferences, transactionCache));
  }
}
