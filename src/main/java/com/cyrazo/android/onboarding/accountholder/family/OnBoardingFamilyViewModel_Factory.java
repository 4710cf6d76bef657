/*
 * Creates OnBoardingFamilyViewModel for Dagger from four stored providers: analytics, the account
 * repository, and an io and a main coroutine dispatcher. Providers are only read inside get(),
 * once each per call, and their values go to newInstance in the constructor's order.
 */
package com.cyrazo.android.onboarding.accountholder.family;

import com.cyrazo.data.analytics.OnboardingAnalytics;
import com.cyrazo.data.repository.account.AccountRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class OnBoardingFamilyViewModel_Factory implements Factory<OnBoardingFamilyViewModel> {
  private final Provider<OnboardingAnalytics> onboardingAnalyticsProvider;

  private final Provider<AccountRepository> accountRepositoryProvider;

  /**
   * The io and main dispatcher providers have the same type, so only argument position tells them
   * apart in the constructor, create and newInstance.
   */
  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  private final Provider<CoroutineDispatcher> mainDispatcherProvider;

  public OnBoardingFamilyViewModel_Factory(
      Provider<OnboardingAnalytics> onboardingAnalyticsProvider,
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider) {
    this.onboardingAnalyticsProvider = onboardingAnalyticsProvider;
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
    this.mainDispatcherProvider = mainDispatcherProvider;
  }

  /**
   * A fresh lookup happens on each call. Reuse of the repository or dispatchers comes only from
   * how their providers are scoped.
   */
  @Override
  public OnBoardingFamilyViewModel get() {
    return newInstance(onboardingAnalyticsProvider.get(), accountRepositoryProvider.get(), ioDispatcherProvider.get(), mainDispatcherProvider.get());
  }

  public static OnBoardingFamilyViewModel_Factory create(
      Provider<OnboardingAnalytics> onboardingAnalyticsProvider,
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider) {
    return new OnBoardingFamilyViewModel_Factory(onboardingAnalyticsProvider, accountRepositoryProvider, ioDispatcherProvider, mainDispatcherProvider);
  }

  /**
   * Builds the view model straight from ready values. Passing the dispatchers in swapped order
   * would compile but would reverse their roles.
   */
  public static OnBoardingFamilyViewModel newInstance(OnboardingAnalytics onboardingAnalytics,
      AccountRepository accountRepository, CoroutineDispatcher ioDispatcher,
      CoroutineDispatcher mainDispatcher) {
    return new OnBoardingFamilyViewModel(onboardingAnalytics, accountRepository, ioDispatcher, mainDispatcher);
  }
}
