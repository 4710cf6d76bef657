/*
 * Produces an AuthRemoteDataSource by passing an AuthApi and a CoroutineDispatcher, each pulled
 * from its provider, to the module's provides method. get does no caching, so every call asks both
 * providers again and lets the module decide whether the result is new. Any sharing of one
 * instance comes from how the component wraps this factory.
 */
package com.cyrazo.data.di;

import com.cyrazo.data.repository.auth.AuthRemoteDataSource;
import com.cyrazo.network.api.AuthApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Dagger factory that provides the AuthRemoteDataSource through RepositoriesModule.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RepositoriesModule_ProvidesAuthRemoteDataSource$data_releaseFactory implements Factory<AuthRemoteDataSource> {
  private final RepositoriesModule module;

  private final Provider<AuthApi> authApiProvider;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  public RepositoriesModule_ProvidesAuthRemoteDataSource$data_releaseFactory(RepositoriesModule module, Provider<AuthApi> authApiProvider, Provider<CoroutineDispatcher> dispatcherProvider) {
    this.module = module;
    this.authApiProvider = authApiProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public AuthRemoteDataSource get() {
    // AuthApi is resolved before the dispatcher on each call.
    return providesAuthRemoteDataSource$data_release(module, authApiProvider.get(), dispatcherProvider.get());
  }

  public static RepositoriesModule_ProvidesAuthRemoteDataSource$data_releaseFactory create(RepositoriesModule module, Provider<AuthApi> authApiProvider, Provider<CoroutineDispatcher> dispatcherProvider) {
    return new RepositoriesModule_ProvidesAuthRemoteDataSource$data_releaseFactory(module, authApiProvider, dispatcherProvider);
  }

  public static AuthRemoteDataSource providesAuthRemoteDataSource$data_release(RepositoriesModule instance, AuthApi authApi, CoroutineDispatcher dispatcher) {
    // Rejects a null from the module with a NullPointerException, so callers never receive null.
    return Preconditions.checkNotNullFromProvides(instance.providesAuthRemoteDataSource$data_release(authApi, dispatcher));
  }
}
