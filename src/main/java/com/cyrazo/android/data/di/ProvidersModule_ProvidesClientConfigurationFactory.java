/*
 * Provides the ClientConfigurationProvider binding. get fetches a Context from the stored provider
 * and routes it through the static providesClientConfiguration into the ProvidersModule singleton.
 */
package com.cyrazo.android.data.di;

import android.content.Context;

import com.cyrazo.android.data.ClientConfigurationProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvidersModule_ProvidesClientConfigurationFactory implements Factory<ClientConfigurationProvider> {
  private final Provider<Context> contextProvider;

  public ProvidersModule_ProvidesClientConfigurationFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ClientConfigurationProvider get() {
    return providesClientConfiguration(contextProvider.get());
  }

  public static ProvidersModule_ProvidesClientConfigurationFactory create(
      Provider<Context> contextProvider) {
    return new ProvidersModule_ProvidesClientConfigurationFactory(contextProvider);
  }

  public static ClientConfigurationProvider providesClientConfiguration(Context context) {
    // checkNotNullFromProvides rejects a null module result with a NullPointerException. Code that
    // already has a Context can call this directly, without a factory instance.
    return Preconditions.checkNotNullFromProvides(ProvidersModule.INSTANCE.providesClientConfiguration(context));
  }
}
