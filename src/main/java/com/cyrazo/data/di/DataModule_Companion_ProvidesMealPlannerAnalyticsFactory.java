/*
 * Produces a MealPlannerAnalytics on each get from a SegmentAnalytics taken from its provider,
 * through DataModule's companion. The static create and the static provider method let callers
 * either wrap a Provider or pass the dependency directly.
 */
package com.cyrazo.data.di;

import com.cyrazo.data.analytics.MealPlannerAnalytics;
import com.cyrazo.data.analytics.SegmentAnalytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that provides the MealPlannerAnalytics through DataModule.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DataModule_Companion_ProvidesMealPlannerAnalyticsFactory implements Factory<MealPlannerAnalytics> {
  // This is the one input; it is looked up lazily, only when get runs.
  private final Provider<SegmentAnalytics> segmentAnalyticsProvider;

  public DataModule_Companion_ProvidesMealPlannerAnalyticsFactory(Provider<SegmentAnalytics> segmentAnalyticsProvider) {
    this.segmentAnalyticsProvider = segmentAnalyticsProvider;
  }

  @Override
  public MealPlannerAnalytics get() {
    // Each call yields a new helper unless a scope wrapping this factory caches it.
    return providesMealPlannerAnalytics(segmentAnalyticsProvider.get());
  }

  public static DataModule_Companion_ProvidesMealPlannerAnalyticsFactory create(Provider<SegmentAnalytics> segmentAnalyticsProvider) {
    return new DataModule_Companion_ProvidesMealPlannerAnalyticsFactory(segmentAnalyticsProvider);
  }

  public static MealPlannerAnalytics providesMealPlannerAnalytics(SegmentAnalytics segmentAnalytics) {
    // Throws when the companion method returns null, because the binding is non-null.
    return Preconditions.checkNotNullFromProvides(DataModule.Companion.providesMealPlannerAnalytics(segmentAnalytics));
  }
}
