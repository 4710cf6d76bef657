/*
 * Supplies a ChoresApi by passing the Retrofit from retrofitProvider to
 * NetworkModule.providesChoresApi$network_release. get() gathers the input, and the static method
 * calls the module and checks the result.
 */
package com.cyrazo.network.di;

import com.cyrazo.network.api.ChoresApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "deprecation",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NetworkModule_ProvidesChoresApi$network_releaseFactory implements Factory<ChoresApi> {
  private final NetworkModule module;

  // Asked once for each get(), so two calls can produce two separate APIs.
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvidesChoresApi$network_releaseFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ChoresApi get() {
    return providesChoresApi$network_release(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvidesChoresApi$network_releaseFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    // Works like the constructor and does not validate either argument.
    return new NetworkModule_ProvidesChoresApi$network_releaseFactory(module, retrofitProvider);
  }

  public static ChoresApi providesChoresApi$network_release(NetworkModule instance, Retrofit retrofit) {
    // Throws NullPointerException if the module gives back null, so callers never receive a null
    // ChoresApi.
    return Preconditions.checkNotNullFromProvides(instance.providesChoresApi$network_release(retrofit));
  }
}
