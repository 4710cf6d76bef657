/*
 * Supplies a CalendarApi by getting a Retrofit from retrofitProvider and passing it to
 * NetworkModule.providesCalendarApi$network_release. get() delegates to the static method, so both
 * routes build the API the same way.
 */
package com.cyrazo.network.di;

import com.cyrazo.network.api.CalendarApi;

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
public final class NetworkModule_ProvidesCalendarApi$network_releaseFactory implements Factory<CalendarApi> {
  // Shared by every get() call, so each CalendarApi comes from this one module instance.
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvidesCalendarApi$network_releaseFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CalendarApi get() {
    // Gets a Retrofit on each call, and the factory keeps no CalendarApi between calls.
    return providesCalendarApi$network_release(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvidesCalendarApi$network_releaseFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvidesCalendarApi$network_releaseFactory(module, retrofitProvider);
  }

  public static CalendarApi providesCalendarApi$network_release(NetworkModule instance, Retrofit retrofit) {
    // A null returned by the module is rejected here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.providesCalendarApi$network_release(retrofit));
  }
}
