/*
 * Dagger factory that builds AuthRemoteDataSource from the AuthApi and a coroutine dispatcher. The
 * providers are kept from construction and resolved only in get(), the API first and the
 * dispatcher second, matching the constructor.
 */
package com.cyrazo.data.repository.auth;

import com.cyrazo.network.api.AuthApi;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class AuthRemoteDataSource_Factory implements Factory<AuthRemoteDataSource> {
  private final Provider<AuthApi> authApiProvider;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  public AuthRemoteDataSource_Factory(
      Provider<AuthApi> authApiProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.authApiProvider = authApiProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public AuthRemoteDataSource get() {
    return newInstance(authApiProvider.get(), dispatcherProvider.get());
  }

  /**
   * Static equivalent of the public constructor, returning a factory that wraps the same two
   * providers.
   */
  public static AuthRemoteDataSource_Factory create(
      Provider<AuthApi> authApiProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new AuthRemoteDataSource_Factory(authApiProvider, dispatcherProvider);
  }

  /**
   * Skips the providers when both dependencies are already built.
   */
  public static AuthRemoteDataSource newInstance(AuthApi authApi,
      CoroutineDispatcher dispatcher) {
    return new AuthRemoteDataSource(authApi, dispatcher);
  }
}
