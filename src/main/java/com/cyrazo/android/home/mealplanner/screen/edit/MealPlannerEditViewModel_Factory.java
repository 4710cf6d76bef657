/*
 * Builds MealPlannerEditViewModel instances for Dagger from six providers: the meal planner and
 * recipes repositories, analytics, two dispatchers and a network manager. The constructor or
 * create() stores the providers, and get() reads each one and hands the values to newInstance(),
 * which calls the view model constructor in the same order. Each get() call constructs a separate
 * view model, and the providers are the only state. Callers that already hold the dependencies can
 * call newInstance() directly.
 */
package com.cyrazo.android.home.mealplanner.screen.edit;

import com.cyrazo.android.service.network.NetworkManager;
import com.cyrazo.data.analytics.MealPlannerAnalytics;
import com.cyrazo.data.repository.mealplanner.MealPlannerRepository;
import com.cyrazo.data.repository.recipes.RecipesRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class MealPlannerEditViewModel_Factory implements Factory<MealPlannerEditViewModel> {
  private final Provider<MealPlannerRepository> mealPlannerRepositoryProvider;

  private final Provider<RecipesRepository> recipesRepositoryProvider;

  private final Provider<MealPlannerAnalytics> mealPlannerAnalyticsProvider;

  /**
   * This provider and the next share the type Provider<CoroutineDispatcher>, so only position
   * distinguishes them. This one is the fourth constructor argument, coroutineDispatcher.
   */
  private final Provider<CoroutineDispatcher> coroutineDispatcherProvider;

  /**
   * Fifth argument, mainDispatcher. A swap with the field above would compile unnoticed and would
   * pass the dispatchers in the wrong roles.
   */
  private final Provider<CoroutineDispatcher> mainDispatcherProvider;

  /**
   * The network manager comes last, after both dispatchers, matching the view model constructor.
   */
  private final Provider<NetworkManager> networkManagerProvider;

  public MealPlannerEditViewModel_Factory(
      Provider<MealPlannerRepository> mealPlannerRepositoryProvider,
      Provider<RecipesRepository> recipesRepositoryProvider,
      Provider<MealPlannerAnalytics> mealPlannerAnalyticsProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider,
      Provider<NetworkManager> networkManagerProvider) {
    this.mealPlannerRepositoryProvider = mealPlannerRepositoryProvider;
    this.recipesRepositoryProvider = recipesRepositoryProvider;
    this.mealPlannerAnalyticsProvider = mealPlannerAnalyticsProvider;
    this.coroutineDispatcherProvider = coroutineDispatcherProvider;
    this.mainDispatcherProvider = mainDispatcherProvider;
    this.networkManagerProvider = networkManagerProvider;
  }

  @Override
  public MealPlannerEditViewModel get() {
    // Argument order must match the MealPlannerEditViewModel constructor. The repository goes
    // first and the network manager last.
    return newInstance(mealPlannerRepositoryProvider.get(), recipesRepositoryProvider.get(), mealPlannerAnalyticsProvider.get(), coroutineDispatcherProvider.get(), mainDispatcherProvider.get(), networkManagerProvider.get());
  }

  /**
   * Static counterpart of the constructor. Null providers are not rejected here and would fail
   * only when get() dereferences them.
   */
  public static MealPlannerEditViewModel_Factory create(
      Provider<MealPlannerRepository> mealPlannerRepositoryProvider,
      Provider<RecipesRepository> recipesRepositoryProvider,
      Provider<MealPlannerAnalytics> mealPlannerAnalyticsProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider,
      Provider<NetworkManager> networkManagerProvider) {
    return new MealPlannerEditViewModel_Factory(mealPlannerRepositoryProvider, recipesRepositoryProvider, mealPlannerAnalyticsProvider, coroutineDispatcherProvider, mainDispatcherProvider, networkManagerProvider);
  }

  public static MealPlannerEditViewModel newInstance(MealPlannerRepository mealPlannerRepository,
      RecipesRepository recipesRepository, MealPlannerAnalytics mealPlannerAnalytics,
      CoroutineDispatcher coroutineDispatcher, CoroutineDispatcher mainDispatcher,
      NetworkManager networkManager) {
    return new MealPlannerEditViewModel(mealPlannerRepository, recipesRepository, mealPlannerAnalytics, coroutineDispatcher, mainDispatcher, networkManager);
  }
}
