/*
 * Dagger factory that creates AuthRepositoryImpl from four dependencies: the remote auth data
 * source, the local auth data source, an analytics tracker and a coroutine dispatcher. The
 * providers are captured by the constructor or by create and are resolved only inside get(). get()
 * passes them to newInstance in the same order as the AuthRepositoryImpl constructor's parameters.
 */
package com.cyrazo.data.repository.auth;

import com.cyrazo.analytics.libs.CoziFirebaseAnalytics;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class AuthRepositoryImpl_Factory implements Factory<AuthRepositoryImpl> {
  private final Provider<AuthRemoteDataSource> authRemoteDataSourceProvider;

  private final Provider<AuthLocalDataSource> authLocalDataSourceProvider;

  /**
   * Supplies the analytics tracker, which is passed as the third constructor argument.
   */
  private final Provider<CoziFirebaseAnalytics> firebaseAnalyticsProvider;

  private final Provider<CoroutineDispatcher> coroutineDispatcherProvider;

  public AuthRepositoryImpl_Factory(
      Provider<AuthRemoteDataSource> authRemoteDataSourceProvider,
      Provider<AuthLocalDataSource> authLocalDataSourceProvider,
      Provider<CoziFirebaseAnalytics> firebaseAnalyticsProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider) {
    this.authRemoteDataSourceProvider = authRemoteDataSourceProvider;
    this.authLocalDataSourceProvider = authLocalDataSourceProvider;
    this.firebaseAnalyticsProvider = firebaseAnalyticsProvider;
    this.coroutineDispatcherProvider = coroutineDispatcherProvider;
  }

  @Override
  public AuthRepositoryImpl get() {
    // Each call resolves the remote source, the local source, the analytics tracker and the
    // dispatcher, in that order, and builds a new repository. Any sharing of these dependencies
    // comes from how the providers are scoped.
    return newInstance(authRemoteDataSourceProvider.get(), authLocalDataSourceProvider.get(), firebaseAnalyticsProvider.get(), coroutineDispatcherProvider.get());
  }

  public static AuthRepositoryImpl_Factory create(
      Provider<AuthRemoteDataSource> authRemoteDataSourceProvider,
      Provider<AuthLocalDataSource> authLocalDataSourceProvider,
      Provider<CoziFirebaseAnalytics> firebaseAnalyticsProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider) {
    return new AuthRepositoryImpl_Factory(authRemoteDataSourceProvider, authLocalDataSourceProvider, firebaseAnalyticsProvider, coroutineDispatcherProvider);
  }

  /**
   * Builds the repository directly from four existing dependencies, bypassing the providers.
   */
  public static AuthRepositoryImpl newInstance(AuthRemoteDataSource authRemoteDataSource,
      AuthLocalDataSource authLocalDataSource, CoziFirebaseAnalytics firebaseAnalytics,
      CoroutineDispatcher coroutineDispatcher) {
    return new AuthRepositoryImpl(authRemoteDataSource, authLocalDataSource, firebaseAnalytics, coroutineDispatcher);
  }
}
