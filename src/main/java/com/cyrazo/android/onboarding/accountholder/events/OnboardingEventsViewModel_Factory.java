/*
 * Supplies OnboardingEventsViewModel to Dagger from five providers: analytics, the calendar
 * repository, a UUID generator and two coroutine dispatchers. The constructor only stores the
 * providers. Nothing is resolved until get() runs, which asks each provider once per call and
 * passes the results to newInstance in constructor order.
 */
package com.cyrazo.android.onboarding.accountholder.events;

import com.cyrazo.data.analytics.OnboardingAnalytics;
import com.cyrazo.data.model.Model;
import com.cyrazo.data.repository.calendar.CalendarRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class OnboardingEventsViewModel_Factory implements Factory<OnboardingEventsViewModel> {
  private final Provider<OnboardingAnalytics> onboardingAnalyticsProvider;

  private final Provider<CalendarRepository> calendarRepositoryProvider;

  private final Provider<Model.UUIDGenerator> uuidGeneratorProvider;

  /**
   * Two providers share the CoroutineDispatcher type and are told apart only by parameter
   * position. Swapping the io and main arguments in create or in the constructor would still
   * compile but would hand the view model the wrong dispatcher.
   */
  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  private final Provider<CoroutineDispatcher> mainDispatcherProvider;

  public OnboardingEventsViewModel_Factory(
      Provider<OnboardingAnalytics> onboardingAnalyticsProvider,
      Provider<CalendarRepository> calendarRepositoryProvider,
      Provider<Model.UUIDGenerator> uuidGeneratorProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider) {
    this.onboardingAnalyticsProvider = onboardingAnalyticsProvider;
    this.calendarRepositoryProvider = calendarRepositoryProvider;
    this.uuidGeneratorProvider = uuidGeneratorProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
    this.mainDispatcherProvider = mainDispatcherProvider;
  }

  /**
   * Dependencies are resolved left to right, analytics first and the main dispatcher last. If a
   * provider throws, the build stops before the later providers are asked.
   */
  @Override
  public OnboardingEventsViewModel get() {
    return newInstance(onboardingAnalyticsProvider.get(), calendarRepositoryProvider.get(), uuidGeneratorProvider.get(), ioDispatcherProvider.get(), mainDispatcherProvider.get());
  }

  /**
   * Wraps the given providers in a new factory without resolving any of them.
   */
  public static OnboardingEventsViewModel_Factory create(
      Provider<OnboardingAnalytics> onboardingAnalyticsProvider,
      Provider<CalendarRepository> calendarRepositoryProvider,
      Provider<Model.UUIDGenerator> uuidGeneratorProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider) {
    return new OnboardingEventsViewModel_Factory(onboardingAnalyticsProvider, calendarRepositoryProvider, uuidGeneratorProvider, ioDispatcherProvider, mainDispatcherProvider);
  }

  /**
   * This is the direct construction path that get() also uses. Argument order must match the view
   * model constructor, since both dispatchers have the same type.
   */
  public static OnboardingEventsViewModel newInstance(OnboardingAnalytics onboardingAnalytics,
      CalendarRepository calendarRepository, Model.UUIDGenerator uuidGenerator,
      CoroutineDispatcher ioDispatcher, CoroutineDispatcher mainDispatcher) {
    return new OnboardingEventsViewModel(onboardingAnalytics, calendarRepository, uuidGenerator, ioDispatcher, mainDispatcher);
  }
}
