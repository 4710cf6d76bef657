/*
 * Supplies a ClientStatusProvider to Dagger. Each get call takes a fresh Context from the stored
 * provider and delegates to ProvidersModule.INSTANCE through the static method below, keeping no
 * instance between calls.
 */
package com.cyrazo.android.data.di;

import android.content.Context;

import com.cyrazo.android.data.ClientStatusProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvidersModule_ProvidesClientStatusProviderFactory implements Factory<ClientStatusProvider> {
  private final Provider<Context> contextProvider;

  public ProvidersModule_ProvidesClientStatusProviderFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ClientStatusProvider get() {
    return providesClientStatusProvider(contextProvider.get());
  }

  public static ProvidersModule_ProvidesClientStatusProviderFactory create(
      Provider<Context> contextProvider) {
    return new ProvidersModule_ProvidesClientStatusProviderFactory(contextProvider);
  }

  public static ClientStatusProvider providesClientStatusProvider(Context context) {
    // A null from the module becomes a NullPointerException here instead of an injected null.
    return Preconditions.checkNotNullFromProvides(ProvidersModule.INSTANCE.providesClientStatusProvider(context));
  }
}
