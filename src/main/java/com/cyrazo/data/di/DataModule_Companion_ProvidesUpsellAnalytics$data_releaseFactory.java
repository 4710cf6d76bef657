/*
 * Builds an UpsellAnalytics from a SegmentAnalytics resolved from its provider on each get,
 * calling the companion's internal provider by its JVM name. UpsellAnalytics is Singleton-scoped,
 * so the scope around this factory, not the factory itself, keeps the one instance.
 */
package com.cyrazo.data.di;

import com.cyrazo.data.analytics.SegmentAnalytics;
import com.cyrazo.data.analytics.UpsellAnalytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that provides the UpsellAnalytics through DataModule.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DataModule_Companion_ProvidesUpsellAnalytics$data_releaseFactory implements Factory<UpsellAnalytics> {
  // The only dependency; it is resolved lazily inside get.
  private final Provider<SegmentAnalytics> segmentAnalyticsProvider;

  public DataModule_Companion_ProvidesUpsellAnalytics$data_releaseFactory(Provider<SegmentAnalytics> segmentAnalyticsProvider) {
    this.segmentAnalyticsProvider = segmentAnalyticsProvider;
  }

  @Override
  public UpsellAnalytics get() {
    // Resolves, constructs and null-checks in one call; it creates a new object each time.
    return providesUpsellAnalytics$data_release(segmentAnalyticsProvider.get());
  }

  public static DataModule_Companion_ProvidesUpsellAnalytics$data_releaseFactory create(Provider<SegmentAnalytics> segmentAnalyticsProvider) {
    return new DataModule_Companion_ProvidesUpsellAnalytics$data_releaseFactory(segmentAnalyticsProvider);
  }

  // The suffix matches the JvmName the Kotlin provider is compiled under.
  public static UpsellAnalytics providesUpsellAnalytics$data_release(SegmentAnalytics segmentAnalytics) {
    // Fails fast on a null result from the provider.
    return Preconditions.checkNotNullFromProvides(DataModule.Companion.providesUpsellAnalytics$data_release(segmentAnalytics));
  }
}
