package com.cyrazo.data.di;

import android.content.Context;

import com.cyrazo.analytics.libs.FirebaseAnalyticsApi;
import com.cyrazo.data.repository.featureflags.FeatureFlagRepositoryImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that provides the feature flag repository through FeatureModule.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FeatureModule_ProvidesDevCycleImplementation$data_releaseFactory implements Factory<FeatureFlagRepositoryImpl> {
  // Holds the module instance the provider method is called on, because the provider is a member
  // function of the class.
  private final FeatureModule module;

  private final Provider<Context> contextProvider;

  private final Provider<FirebaseAnalyticsApi> analyticsProvider;

  public FeatureModule_ProvidesDevCycleImplementation$data_releaseFactory(FeatureModule module, Provider<Context> contextProvider, Provider<FirebaseAnalyticsApi> analyticsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public FeatureFlagRepositoryImpl get() {
    // Resolves both providers on every call and builds a new repository each time; the Singleton
    // scope wrapped around this factory is what keeps only one.
    return providesDevCycleImplementation$data_release(module, contextProvider.get(), analyticsProvider.get());
  }

  public static FeatureModule_ProvidesDevCycleImplementation$data_releaseFactory create(FeatureModule module, Provider<Context> contextProvider, Provider<FirebaseAnalyticsApi> analyticsProvider) {
    return new FeatureModule_ProvidesDevCycleImplementation$data_releaseFactory(module, contextProvider, analyticsProvider);
  }

  // Takes the module as an explicit receiver because the provider is not static.
  public static FeatureFlagRepositoryImpl providesDevCycleImplementation$data_release(FeatureModule instance, Context context, FirebaseAnalyticsApi analytics) {
    // A null return raises an exception here instead of being injected.
    return Preconditions.checkNotNullFromProvides(instance.providesDevCycleImplementation$data_release(context, analytics));
  }
}
