/*
 * Dagger factory that assembles an AccountRepositoryImpl from four dependencies: the auth
 * repository, the AccountApi, the local account data source and a coroutine dispatcher. The
 * providers are captured when the factory is built, through either the constructor or create, and
 * are resolved only inside get(). get() then passes them to newInstance in a fixed order that
 * matches the order of the AccountRepositoryImpl constructor's parameters.
 */
package com.cyrazo.data.repository.account;

import com.cyrazo.data.repository.account.local.AccountLocalDataSource;
import com.cyrazo.data.repository.auth.AuthRepository;
import com.cyrazo.network.api.AccountApi;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class AccountRepositoryImpl_Factory implements Factory<AccountRepositoryImpl> {
  private final Provider<AuthRepository> authRepositoryProvider;

  /**
   * Supplies the AccountApi that is passed as the second constructor argument, under the parameter
   * name profileApi.
   */
  private final Provider<AccountApi> profileApiProvider;

  private final Provider<AccountLocalDataSource> accountLocalDataSourceProvider;

  private final Provider<CoroutineDispatcher> coroutineDispatcherProvider;

  public AccountRepositoryImpl_Factory(
      Provider<AuthRepository> authRepositoryProvider,
      Provider<AccountApi> profileApiProvider,
      Provider<AccountLocalDataSource> accountLocalDataSourceProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.profileApiProvider = profileApiProvider;
    this.accountLocalDataSourceProvider = accountLocalDataSourceProvider;
    this.coroutineDispatcherProvider = coroutineDispatcherProvider;
  }

  @Override
  public AccountRepositoryImpl get() {
    // Every call resolves all four providers again and builds a new repository. Whether the
    // dependencies are shared between repositories depends on how each provider is scoped, not on
    // this factory.
    return newInstance(authRepositoryProvider.get(), profileApiProvider.get(), accountLocalDataSourceProvider.get(), coroutineDispatcherProvider.get());
  }

  public static AccountRepositoryImpl_Factory create(
      Provider<AuthRepository> authRepositoryProvider,
      Provider<AccountApi> profileApiProvider,
      Provider<AccountLocalDataSource> accountLocalDataSourceProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider) {
    return new AccountRepositoryImpl_Factory(authRepositoryProvider, profileApiProvider, accountLocalDataSourceProvider, coroutineDispatcherProvider);
  }

  /**
   * Builds the repository directly from dependencies that already exist, with no providers
   * involved.
   */
  public static AccountRepositoryImpl newInstance(AuthRepository authRepository,
      AccountApi profileApi, AccountLocalDataSource accountLocalDataSource,
      CoroutineDispatcher coroutineDispatcher) {
    return new AccountRepositoryImpl(authRepository, profileApi, accountLocalDataSource, coroutineDispatcher);
  }
}
