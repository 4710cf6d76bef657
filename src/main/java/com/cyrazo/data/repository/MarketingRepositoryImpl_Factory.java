/*
 * Dagger factory that builds MarketingRepositoryImpl from three providers. get() asks each
 * provider for its value on every call and passes the results to newInstance, so each call yields
 * a new repository. Whether the api, context and dispatcher instances are shared depends on how
 * those providers are scoped. create only wraps the providers, and newInstance calls the
 * constructor directly for callers that already hold the dependencies.
 */
package com.cyrazo.data.repository;

import android.content.Context;

import com.cyrazo.network.api.MarketingApi;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MarketingRepositoryImpl_Factory implements Factory<MarketingRepositoryImpl> {
  private final Provider<MarketingApi> marketingApiProvider;

  private final Provider<Context> contextProvider;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  public MarketingRepositoryImpl_Factory(Provider<MarketingApi> marketingApiProvider,
      Provider<Context> contextProvider, Provider<CoroutineDispatcher> dispatcherProvider) {
    this.marketingApiProvider = marketingApiProvider;
    this.contextProvider = contextProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public MarketingRepositoryImpl get() {
    return newInstance(marketingApiProvider.get(), contextProvider.get(), dispatcherProvider.get());
  }

  public static MarketingRepositoryImpl_Factory create(
      Provider<MarketingApi> marketingApiProvider, Provider<Context> contextProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new MarketingRepositoryImpl_Factory(marketingApiProvider, contextProvider, dispatcherProvider);
  }

  public static MarketingRepositoryImpl newInstance(MarketingApi marketingApi, Context context,
      CoroutineDispatcher dispatcher) {
    return new MarketingRepositoryImpl(marketingApi, context, dispatcher);
  }
}
