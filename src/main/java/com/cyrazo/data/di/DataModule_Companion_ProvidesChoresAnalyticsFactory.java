/*
 * Builds a ChoresAnalytics on every get by taking a SegmentAnalytics from its provider and passing
 * it to DataModule's companion provider. It caches nothing, so whether callers share one result
 * depends on the scope wrapped around it. The static method lets a caller pass the dependency
 * directly without a Provider.
 */
package com.cyrazo.data.di;

import com.cyrazo.data.analytics.ChoresAnalytics;
import com.cyrazo.data.analytics.SegmentAnalytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that provides the ChoresAnalytics through DataModule.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DataModule_Companion_ProvidesChoresAnalyticsFactory implements Factory<ChoresAnalytics> {
  private final Provider<SegmentAnalytics> segmentAnalyticsProvider;

  public DataModule_Companion_ProvidesChoresAnalyticsFactory(Provider<SegmentAnalytics> segmentAnalyticsProvider) {
    this.segmentAnalyticsProvider = segmentAnalyticsProvider;
  }

  @Override
  public ChoresAnalytics get() {
    // The provider is resolved on every call; because SegmentAnalytics is Singleton-scoped, each
    // new helper wraps the same instance.
    return providesChoresAnalytics(segmentAnalyticsProvider.get());
  }

  public static DataModule_Companion_ProvidesChoresAnalyticsFactory create(Provider<SegmentAnalytics> segmentAnalyticsProvider) {
    return new DataModule_Companion_ProvidesChoresAnalyticsFactory(segmentAnalyticsProvider);
  }

  public static ChoresAnalytics providesChoresAnalytics(SegmentAnalytics segmentAnalytics) {
    // checkNotNullFromProvides throws if the module method returns null, because the binding is
    // not nullable.
    return Preconditions.checkNotNullFromProvides(DataModule.Companion.providesChoresAnalytics(segmentAnalytics));
  }
}
