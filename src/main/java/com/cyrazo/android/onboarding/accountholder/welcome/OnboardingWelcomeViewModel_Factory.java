/*
 * Creates OnboardingWelcomeViewModel instances for Dagger. The factory stores one
 * OnboardingAnalytics provider. On each get it resolves that provider and passes the value to
 * newInstance, which calls the view model constructor.
 */
package com.cyrazo.android.onboarding.accountholder.welcome;

import com.cyrazo.data.analytics.OnboardingAnalytics;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OnboardingWelcomeViewModel_Factory implements Factory<OnboardingWelcomeViewModel> {
  private final Provider<OnboardingAnalytics> onboardingAnalyticsProvider;

  public OnboardingWelcomeViewModel_Factory(
      Provider<OnboardingAnalytics> onboardingAnalyticsProvider) {
    this.onboardingAnalyticsProvider = onboardingAnalyticsProvider;
  }

  @Override
  public OnboardingWelcomeViewModel get() {
    // The provider is resolved afresh on each call, so reuse of the analytics object depends on
    // its binding's scope.
    return newInstance(onboardingAnalyticsProvider.get());
  }

  public static OnboardingWelcomeViewModel_Factory create(
      Provider<OnboardingAnalytics> onboardingAnalyticsProvider) {
    return new OnboardingWelcomeViewModel_Factory(onboardingAnalyticsProvider);
  }

  public static OnboardingWelcomeViewModel newInstance(OnboardingAnalytics onboardingAnalytics) {
    return new OnboardingWelcomeViewModel(onboardingAnalytics);
  }
}
