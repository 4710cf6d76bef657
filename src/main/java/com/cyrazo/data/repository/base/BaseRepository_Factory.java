/*
 * Supplies BaseRepository instances for Dagger: each get call reads an AuthRepository and a
 * CoroutineDispatcher from two providers and hands them to newInstance in that order, matching the
 * BaseRepository constructor.
 */
package com.cyrazo.data.repository.base;

import com.cyrazo.data.repository.auth.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class BaseRepository_Factory implements Factory<BaseRepository> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  public BaseRepository_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public BaseRepository get() {
    // Both providers are asked again on every call, so whether callers share one repository or
    // dispatcher depends on how the providers are scoped, not on this factory.
    return newInstance(authRepositoryProvider.get(), dispatcherProvider.get());
  }

  public static BaseRepository_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new BaseRepository_Factory(authRepositoryProvider, dispatcherProvider);
  }

  /**
   * Lets code that already has both dependencies build the repository without providers.
   */
  public static BaseRepository newInstance(AuthRepository authRepository,
      CoroutineDispatcher dispatcher) {
    return new BaseRepository(authRepository, dispatcher);
  }
}
