/*
 * Supplies an AccountInfoProvider to Dagger. get takes a Context from the held provider and passes
 * it to the static providesAccountInfoProvider, which delegates to the ProvidersModule singleton.
 * Nothing is cached here, so each get call asks for the Context again and calls the module again.
 */
package com.cyrazo.android.data.di;

import android.content.Context;

import com.cyrazo.android.data.AccountInfoProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvidersModule_ProvidesAccountInfoProviderFactory implements Factory<AccountInfoProvider> {
  private final Provider<Context> contextProvider;

  public ProvidersModule_ProvidesAccountInfoProviderFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AccountInfoProvider get() {
    return providesAccountInfoProvider(contextProvider.get());
  }

  public static ProvidersModule_ProvidesAccountInfoProviderFactory create(
      Provider<Context> contextProvider) {
    return new ProvidersModule_ProvidesAccountInfoProviderFactory(contextProvider);
  }

  public static AccountInfoProvider providesAccountInfoProvider(Context context) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so the
    // injection site never receives null.
    return Preconditions.checkNotNullFromProvides(ProvidersModule.INSTANCE.providesAccountInfoProvider(context));
  }
}
