/*
 * Creates a HomeAnalytics on each get by resolving SegmentAnalytics from its provider and calling
 * the companion's internal provider under its JVM name. The factory holds only that provider, so
 * any reuse of results comes from the Reusable scope.
 */
package com.cyrazo.data.di;

import com.cyrazo.data.analytics.HomeAnalytics;
import com.cyrazo.data.analytics.SegmentAnalytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that provides the HomeAnalytics through DataModule.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DataModule_Companion_ProvidesHomeAnalytics$data_releaseFactory implements Factory<HomeAnalytics> {
  private final Provider<SegmentAnalytics> segmentAnalyticsProvider;

  public DataModule_Companion_ProvidesHomeAnalytics$data_releaseFactory(Provider<SegmentAnalytics> segmentAnalyticsProvider) {
    this.segmentAnalyticsProvider = segmentAnalyticsProvider;
  }

  @Override
  public HomeAnalytics get() {
    // Resolves the dependency first, then delegates to the static path that also checks for null.
    return providesHomeAnalytics$data_release(segmentAnalyticsProvider.get());
  }

  public static DataModule_Companion_ProvidesHomeAnalytics$data_releaseFactory create(Provider<SegmentAnalytics> segmentAnalyticsProvider) {
    return new DataModule_Companion_ProvidesHomeAnalytics$data_releaseFactory(segmentAnalyticsProvider);
  }

  // The $data_release suffix mirrors the JvmName on the Kotlin provider it calls.
  public static HomeAnalytics providesHomeAnalytics$data_release(SegmentAnalytics segmentAnalytics) {
    // A null result from the provider fails here instead of being injected.
    return Preconditions.checkNotNullFromProvides(DataModule.Companion.providesHomeAnalytics$data_release(segmentAnalytics));
  }
}
