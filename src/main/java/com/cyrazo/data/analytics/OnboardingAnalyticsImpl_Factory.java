/*
 * Supplies OnboardingAnalyticsImpl to Dagger: each get() pulls a SegmentAnalytics from the
 * provider it was created with and passes it to newInstance, which calls the constructor, so every
 * get() returns a new object. create and the constructor do the same wiring.
 */
package com.cyrazo.data.analytics;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class OnboardingAnalyticsImpl_Factory implements Factory<OnboardingAnalyticsImpl> {
  private final Provider<SegmentAnalytics> segmentProvider;

  public OnboardingAnalyticsImpl_Factory(Provider<SegmentAnalytics> segmentProvider) {
    this.segmentProvider = segmentProvider;
  }

  @Override
  public OnboardingAnalyticsImpl get() {
    return newInstance(segmentProvider.get());
  }

  public static OnboardingAnalyticsImpl_Factory create(
      Provider<SegmentAnalytics> segmentProvider) {
    return new OnboardingAnalyticsImpl_Factory(segmentProvider);
  }

  public static OnboardingAnalyticsImpl newInstance(SegmentAnalytics segment) {
    return new OnboardingAnalyticsImpl(segment);
  }
}
