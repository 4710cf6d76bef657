/*
 * Builds MealPlannerAddViewModel instances for Dagger. The constructor or create() stores one
 * provider per dependency, and each get() call reads every provider and passes the values to
 * newInstance(), which calls the view model constructor. The class holds no state beyond the five
 * providers, and get() constructs a new view model on every call. newInstance() can also be called
 * directly with ready-made values, bypassing the providers.
 */
package com.cyrazo.android.home.mealplanner.screen.add;

import com.cyrazo.data.analytics.MealPlannerAnalytics;
import com.cyrazo.data.model.Model;
import com.cyrazo.data.repository.recipes.RecipesRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class MealPlannerAddViewModel_Factory implements Factory<MealPlannerAddViewModel> {
  private final Provider<RecipesRepository> recipesRepositoryProvider;

  private final Provider<Model.UUIDGenerator> uuidGeneratorProvider;

  private final Provider<MealPlannerAnalytics> mealPlannerAnalyticsProvider;

  /**
   * Both dispatcher providers have the type Provider<CoroutineDispatcher>, so only their position
   * tells them apart. This one feeds the fourth constructor argument, coroutineDispatcher.
   */
  private final Provider<CoroutineDispatcher> coroutineDispatcherProvider;

  /**
   * Feeds the fifth argument, mainDispatcher. Swapping it with the field above would still compile
   * and would pass the dispatchers in the wrong roles.
   */
  private final Provider<CoroutineDispatcher> mainDispatcherProvider;

  public MealPlannerAddViewModel_Factory(Provider<RecipesRepository> recipesRepositoryProvider,
      Provider<Model.UUIDGenerator> uuidGeneratorProvider,
      Provider<MealPlannerAnalytics> mealPlannerAnalyticsProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider) {
    this.recipesRepositoryProvider = recipesRepositoryProvider;
    this.uuidGeneratorProvider = uuidGeneratorProvider;
    this.mealPlannerAnalyticsProvider = mealPlannerAnalyticsProvider;
    this.coroutineDispatcherProvider = coroutineDispatcherProvider;
    this.mainDispatcherProvider = mainDispatcherProvider;
  }

  @Override
  public MealPlannerAddViewModel get() {
    // Providers are read in the view model's constructor order. Whether the dependencies are
    // shared between calls depends on each provider.
    return newInstance(recipesRepositoryProvider.get(), uuidGeneratorProvider.get(), mealPlannerAnalyticsProvider.get(), coroutineDispatcherProvider.get(), mainDispatcherProvider.get());
  }

  /**
   * Static alternative to the constructor that performs no checks, so a null provider only fails
   * later, when get() dereferences it.
   */
  public static MealPlannerAddViewModel_Factory create(
      Provider<RecipesRepository> recipesRepositoryProvider,
      Provider<Model.UUIDGenerator> uuidGeneratorProvider,
      Provider<MealPlannerAnalytics> mealPlannerAnalyticsProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider) {
    return new MealPlannerAddViewModel_Factory(recipesRepositoryProvider, uuidGeneratorProvider, mealPlannerAnalyticsProvider, coroutineDispatcherProvider, mainDispatcherProvider);
  }

  public static MealPlannerAddViewModel newInstance(RecipesRepository recipesRepository,
      Model.UUIDGenerator uuidGenerator, MealPlannerAnalytics mealPlannerAnalytics,
      CoroutineDispatcher coroutineDispatcher, CoroutineDispatcher mainDispatcher) {
    return new MealPlannerAddViewModel(recipesRepository, uuidGenerator, mealPlannerAnalytics, coroutineDispatcher, mainDispatcher);
  }
}
