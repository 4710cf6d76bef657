/*
 * Builds an AccountPersonProvider for Dagger. get pulls a Context from the held provider and hands
 * it to the static providesAccountPersonProvider, which forwards it to the ProvidersModule
 * singleton.
 */
package com.cyrazo.android.data.di;

import android.content.Context;

import com.cyrazo.android.data.AccountPersonProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvidersModule_ProvidesAccountPersonProviderFactory implements Factory<AccountPersonProvider> {
  private final Provider<Context> contextProvider;

  public ProvidersModule_ProvidesAccountPersonProviderFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AccountPersonProvider get() {
    return providesAccountPersonProvider(contextProvider.get());
  }

  public static ProvidersModule_ProvidesAccountPersonProviderFactory create(
      Provider<Context> contextProvider) {
    return new ProvidersModule_ProvidesAccountPersonProviderFactory(contextProvider);
  }

  public static AccountPersonProvider providesAccountPersonProvider(Context context) {
    // A null result from the module fails here with a NullPointerException. The static form lets
    // callers that already hold a Context skip creating a factory object.
    return Preconditions.checkNotNullFromProvides(ProvidersModule.INSTANCE.providesAccountPersonProvider(context));
  }
}
