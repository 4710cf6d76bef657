/*
 * Dagger factory supplying ProductsApi. It mirrors the marketing factory: get() fetches Retrofit
 * from its provider on each call and passes it to the stored NetworkModule's
 * provideProductsApi$network_release method. The result goes through
 * Preconditions.checkNotNullFromProvides, so a null from the module raises NullPointerException
 * instead of being returned.
 */
package com.cyrazo.network.di;

import com.cyrazo.network.api.ProductsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NetworkModule_ProvideProductsApi$network_releaseFactory implements Factory<ProductsApi> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideProductsApi$network_releaseFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ProductsApi get() {
    return provideProductsApi$network_release(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideProductsApi$network_releaseFactory create(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideProductsApi$network_releaseFactory(module, retrofitProvider);
  }

  public static ProductsApi provideProductsApi$network_release(NetworkModule instance,
      Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(instance.provideProductsApi$network_release(retrofit));
  }
}
