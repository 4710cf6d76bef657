/*
 * Returns an OnboardingAnalytics by pulling the shared SegmentAnalytics from its provider on every
 * get and passing it to DataModule's companion provider. It keeps no result, so the Reusable scope
 * alone decides how long one is reused.
 */
package com.cyrazo.data.di;

import com.cyrazo.data.analytics.OnboardingAnalytics;
import com.cyrazo.data.analytics.SegmentAnalytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that provides the OnboardingAnalytics through DataModule.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DataModule_Companion_ProvidesOnboardingAnalyticsFactory implements Factory<OnboardingAnalytics> {
  private final Provider<SegmentAnalytics> segmentAnalyticsProvider;

  // Only the Provider is stored; the SegmentAnalytics is not touched until get runs.
  public DataModule_Companion_ProvidesOnboardingAnalyticsFactory(Provider<SegmentAnalytics> segmentAnalyticsProvider) {
    this.segmentAnalyticsProvider = segmentAnalyticsProvider;
  }

  @Override
  public OnboardingAnalytics get() {
    // Reads the provider anew on each call and builds a new helper.
    return providesOnboardingAnalytics(segmentAnalyticsProvider.get());
  }

  public static DataModule_Companion_ProvidesOnboardingAnalyticsFactory create(Provider<SegmentAnalytics> segmentAnalyticsProvider) {
    return new DataModule_Companion_ProvidesOnboardingAnalyticsFactory(segmentAnalyticsProvider);
  }

  public static OnboardingAnalytics providesOnboardingAnalytics(SegmentAnalytics segmentAnalytics) {
    // A null from the provider raises an exception here instead of reaching the injection site.
    return Preconditions.checkNotNullFromProvides(DataModule.Companion.providesOnboardingAnalytics(segmentAnalytics));
  }
}
