/*
 * Builds a SubscriptionProvider for Dagger. get obtains a Context from the held provider and
 * passes it through the static providesSubscriptionProvider to the ProvidersModule singleton,
 * caching nothing between calls.
 */
package com.cyrazo.android.data.di;

import android.content.Context;

import com.cyrazo.android.data.SubscriptionProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvidersModule_ProvidesSubscriptionProviderFactory implements Factory<SubscriptionProvider> {
  private final Provider<Context> contextProvider;

  public ProvidersModule_ProvidesSubscriptionProviderFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SubscriptionProvider get() {
    return providesSubscriptionProvider(contextProvider.get());
  }

  public static ProvidersModule_ProvidesSubscriptionProviderFactory create(
      Provider<Context> contextProvider) {
    return new ProvidersModule_ProvidesSubscriptionProviderFactory(contextProvider);
  }

  public static SubscriptionProvider providesSubscriptionProvider(Context context) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so get
    // never yields null.
    return Preconditions.checkNotNullFromProvides(ProvidersModule.INSTANCE.providesSubscriptionProvider(context));
  }
}
