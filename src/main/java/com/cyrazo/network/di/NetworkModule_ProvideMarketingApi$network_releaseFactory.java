/*
 * Dagger factory supplying MarketingApi. get() takes a Retrofit instance from its provider and
 * hands it, with the stored NetworkModule, to the module's provideMarketingApi$network_release
 * method. The static helper wraps that call in Preconditions.checkNotNullFromProvides, which
 * throws NullPointerException if the module returns null. Each get() call invokes the module again
 * rather than caching the api.
 */
package com.cyrazo.network.di;

import com.cyrazo.network.api.MarketingApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NetworkModule_ProvideMarketingApi$network_releaseFactory implements Factory<MarketingApi> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideMarketingApi$network_releaseFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MarketingApi get() {
    return provideMarketingApi$network_release(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideMarketingApi$network_releaseFactory create(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideMarketingApi$network_releaseFactory(module, retrofitProvider);
  }

  public static MarketingApi provideMarketingApi$network_release(NetworkModule instance,
      Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(instance.provideMarketingApi$network_release(retrofit));
  }
}
