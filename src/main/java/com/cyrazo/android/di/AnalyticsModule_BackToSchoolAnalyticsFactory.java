/*
 * Dagger factory that builds BackToSchoolAnalytics by asking AnalyticsModule for it, passing a
 * Segment taken from the injected provider.
 */
package com.cyrazo.android.di;

import com.cyrazo.android.backtoschool.analytics.BackToSchoolAnalytics;
import com.cyrazo.android.util.Segment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AnalyticsModule_BackToSchoolAnalyticsFactory implements Factory<BackToSchoolAnalytics> {
  private final AnalyticsModule module;

  private final Provider<Segment> segmentProvider;

  public AnalyticsModule_BackToSchoolAnalyticsFactory(AnalyticsModule module,
      Provider<Segment> segmentProvider) {
    this.module = module;
    this.segmentProvider = segmentProvider;
  }

  @Override
  public BackToSchoolAnalytics get() {
    // Each get call fetches a Segment from the provider and delegates to the module; the factory
    // itself caches nothing.
    return backToSchoolAnalytics(module, segmentProvider.get());
  }

  public static AnalyticsModule_BackToSchoolAnalyticsFactory create(AnalyticsModule module,
      Provider<Segment> segmentProvider) {
    return new AnalyticsModule_BackToSchoolAnalyticsFactory(module, segmentProvider);
  }

  /**
   * Static form so callers holding a Segment can build the analytics object without a factory
   * instance.
   */
  public static BackToSchoolAnalytics backToSchoolAnalytics(AnalyticsModule module,
      Segment segment) {
    // Throws if the module method returns null, so get never hands out null.
    return Preconditions.checkNotNullFromProvides(module.backToSchoolAnalytics(segment));
  }
}
