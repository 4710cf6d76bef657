/*
 * Builds OnboardingConfirmationViewModel instances for Dagger from one Provider per constructor
 * argument. get() pulls a value from each provider and hands both to newInstance, the one place
 * the constructor is called.
 */
package com.cyrazo.android.onboarding.accountholder.confirmation;

import com.cyrazo.data.analytics.OnboardingAnalytics;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class OnboardingConfirmationViewModel_Factory implements Factory<OnboardingConfirmationViewModel> {
  private final Provider<OnboardingAnalytics> onboardingAnalyticsProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  public OnboardingConfirmationViewModel_Factory(
      Provider<OnboardingAnalytics> onboardingAnalyticsProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.onboardingAnalyticsProvider = onboardingAnalyticsProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  /**
   * Both providers are asked again on every call, so whether callers share the analytics object or
   * dispatcher depends on how those providers are scoped, not on this factory.
   */
  @Override
  public OnboardingConfirmationViewModel get() {
    return newInstance(onboardingAnalyticsProvider.get(), ioDispatcherProvider.get());
  }

  public static OnboardingConfirmationViewModel_Factory create(
      Provider<OnboardingAnalytics> onboardingAnalyticsProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new OnboardingConfirmationViewModel_Factory(onboardingAnalyticsProvider, ioDispatcherProvider);
  }

  /**
   * Callers that already hold the two dependencies can build the view model here without wrapping
   * them in providers.
   */
  public static OnboardingConfirmationViewModel newInstance(OnboardingAnalytics onboardingAnalytics,
      CoroutineDispatcher ioDispatcher) {
    return new OnboardingConfirmationViewModel(onboardingAnalytics, ioDispatcher);
  }
}
