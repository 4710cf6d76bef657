/*
 * Creates OnboardingIntroViewModel instances for Dagger. The constructor stores a provider of
 * OnboardingAnalytics. Each get call asks that provider for a value and passes it to newInstance,
 * which calls the view model constructor directly.
 */
package com.cyrazo.android.onboarding.accountholder.intro;

import com.cyrazo.data.analytics.OnboardingAnalytics;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OnboardingIntroViewModel_Factory implements Factory<OnboardingIntroViewModel> {
  private final Provider<OnboardingAnalytics> onboardingAnalyticsProvider;

  public OnboardingIntroViewModel_Factory(
      Provider<OnboardingAnalytics> onboardingAnalyticsProvider) {
    this.onboardingAnalyticsProvider = onboardingAnalyticsProvider;
  }

  @Override
  public OnboardingIntroViewModel get() {
    // The provider is queried on every call, so whether view models share one analytics object
    // depends on how its binding is scoped.
    return newInstance(onboardingAnalyticsProvider.get());
  }

  public static OnboardingIntroViewModel_Factory create(
      Provider<OnboardingAnalytics> onboardingAnalyticsProvider) {
    return new OnboardingIntroViewModel_Factory(onboardingAnalyticsProvider);
  }

  public static OnboardingIntroViewModel newInstance(OnboardingAnalytics onboardingAnalytics) {
    return new OnboardingIntroViewModel(onboardingAnalytics);
  }
}
