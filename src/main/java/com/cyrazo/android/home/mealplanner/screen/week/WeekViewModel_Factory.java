/*
 * Builds WeekViewModel instances for Dagger. The factory stores four providers for the meal
 * planner repository, analytics, a coroutine dispatcher and a network manager. get() reads each
 * provider and passes the values to newInstance(), which calls the WeekViewModel constructor. Each
 * get() call yields a new view model. newInstance() also serves callers that already hold the
 * dependencies.
 */
package com.cyrazo.android.home.mealplanner.screen.week;

import com.cyrazo.android.service.network.NetworkManager;
import com.cyrazo.data.analytics.MealPlannerAnalytics;
import com.cyrazo.data.repository.mealplanner.MealPlannerRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class WeekViewModel_Factory implements Factory<WeekViewModel> {
  private final Provider<MealPlannerRepository> mealPlannerRepositoryProvider;

  private final Provider<MealPlannerAnalytics> mealPlannerAnalyticsProvider;

  /**
   * Unlike the add and edit factories, this one takes a single dispatcher.
   */
  private final Provider<CoroutineDispatcher> coroutineDispatcherProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  public WeekViewModel_Factory(Provider<MealPlannerRepository> mealPlannerRepositoryProvider,
      Provider<MealPlannerAnalytics> mealPlannerAnalyticsProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider,
      Provider<NetworkManager> networkManagerProvider) {
    this.mealPlannerRepositoryProvider = mealPlannerRepositoryProvider;
    this.mealPlannerAnalyticsProvider = mealPlannerAnalyticsProvider;
    this.coroutineDispatcherProvider = coroutineDispatcherProvider;
    this.networkManagerProvider = networkManagerProvider;
  }

  @Override
  public WeekViewModel get() {
    // The arguments follow the WeekViewModel constructor order: repository, analytics, dispatcher,
    // network manager.
    return newInstance(mealPlannerRepositoryProvider.get(), mealPlannerAnalyticsProvider.get(), coroutineDispatcherProvider.get(), networkManagerProvider.get());
  }

  /**
   * Static alternative to the constructor. A null provider is not checked here and fails only when
   * get() calls it.
   */
  public static WeekViewModel_Factory create(
      Provider<MealPlannerRepository> mealPlannerRepositoryProvider,
      Provider<MealPlannerAnalytics> mealPlannerAnalyticsProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider,
      Provider<NetworkManager> networkManagerProvider) {
    return new WeekViewModel_Factory(mealPlannerRepositoryProvider, mealPlannerAnalyticsProvider, coroutineDispatcherProvider, networkManagerProvider);
  }

  public static WeekViewModel newInstance(MealPlannerRepository mealPlannerRepository,
      MealPlannerAnalytics mealPlannerAnalytics, CoroutineDispatcher coroutineDispatcher,
      NetworkManager networkManager) {
    return new WeekViewModel(mealPlannerRepository, mealPlannerAnalytics, coroutineDispatcher, networkManager);
  }
}
