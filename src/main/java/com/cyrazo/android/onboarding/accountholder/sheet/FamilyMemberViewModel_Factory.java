/*
 * Creates FamilyMemberViewModel instances for Dagger from providers of OnboardingAnalytics,
 * FamilyRepository and two CoroutineDispatcher values. The constructor stores them unchanged. get
 * resolves each provider per call and forwards the results in the same order to newInstance, which
 * calls the view model constructor. create is a static shortcut for the constructor.
 */
package com.cyrazo.android.onboarding.accountholder.sheet;

import com.cyrazo.data.analytics.OnboardingAnalytics;
import com.cyrazo.data.repository.family.FamilyRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class FamilyMemberViewModel_Factory implements Factory<FamilyMemberViewModel> {
  private final Provider<OnboardingAnalytics> onboardingAnalyticsProvider;

  private final Provider<FamilyRepository> familyRepositoryProvider;

  /**
   * This provider and mainDispatcherProvider have the same type, so their roles rest only on
   * parameter order. An exchange of the two arguments would compile yet swap the io and main
   * dispatchers inside the view model.
   */
  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  private final Provider<CoroutineDispatcher> mainDispatcherProvider;

  public FamilyMemberViewModel_Factory(
      Provider<OnboardingAnalytics> onboardingAnalyticsProvider,
      Provider<FamilyRepository> familyRepositoryProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider) {
    this.onboardingAnalyticsProvider = onboardingAnalyticsProvider;
    this.familyRepositoryProvider = familyRepositoryProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
    this.mainDispatcherProvider = mainDispatcherProvider;
  }

  @Override
  public FamilyMemberViewModel get() {
    // Nothing is cached here. Every get call asks all four providers again, so instance sharing is
    // set by the bindings' scopes, not by this class.
    return newInstance(onboardingAnalyticsProvider.get(), familyRepositoryProvider.get(), ioDispatcherProvider.get(), mainDispatcherProvider.get());
  }

  public static FamilyMemberViewModel_Factory create(
      Provider<OnboardingAnalytics> onboardingAnalyticsProvider,
      Provider<FamilyRepository> familyRepositoryProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider) {
    return new FamilyMemberViewModel_Factory(onboardingAnalyticsProvider, familyRepositoryProvider, ioDispatcherProvider, mainDispatcherProvider);
  }

  public static FamilyMemberViewModel newInstance(OnboardingAnalytics onboardingAnalytics,
      FamilyRepository familyRepository, CoroutineDispatcher ioDispatcher,
      CoroutineDispatcher mainDispatcher) {
    return new FamilyMemberViewModel(onboardingAnalytics, familyRepository, ioDispatcher, mainDispatcher);
  }
}
