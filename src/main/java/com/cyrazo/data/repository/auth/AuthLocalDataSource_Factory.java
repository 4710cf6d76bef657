/*
 * Dagger factory for AuthLocalDataSource that combines SecurePreferences with the
 * TransactionCache. It stores both providers when it is constructed and resolves them only inside
 * get(). It passes the preferences first and the cache second to the AuthLocalDataSource
 * constructor.
 */
package com.cyrazo.data.repository.auth;

import com.cyrazo.data.repository.cache.TransactionCache;
import com.cyrazo.android.util.SecurePreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthLocalDataSource_Factory implements Factory<AuthLocalDataSource> {
  private final Provider<SecurePreferences> securePreferencesProvider;

  private final Provider<TransactionCache> transactionCacheProvider;

  public AuthLocalDataSource_Factory(Provider<SecurePreferences> securePreferencesProvider,
      Provider<TransactionCache> transactionCacheProvider) {
    this.securePreferencesProvider = securePreferencesProvider;
    this.transactionCacheProvider = transactionCacheProvider;
  }

  @Override
  public AuthLocalDataSource get() {
    // Resolves both providers on every call, so each get() returns a new AuthLocalDataSource even
    // when the providers return shared instances.
    return newInstance(securePreferencesProvider.get(), transactionCacheProvider.get());
  }

  public static AuthLocalDataSource_Factory create(
      Provider<SecurePreferences> securePreferencesProvider,
      Provider<TransactionCache> transactionCacheProvider) {
    return new AuthLocalDataSource_Factory(securePreferencesProvider, transactionCacheProvider);
  }

  /**
   * Builds the data source without providers when both dependencies are already at hand.
   */
  public static AuthLocalDataSource newInstance(SecurePreferences securePreferences,
      TransactionCache transactionCache) {
    return new AuthLocalDataSource(securePreferences, transactionCache);
  }
}
