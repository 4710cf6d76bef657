/*
 * Builds MealPlannerViewModel instances from four providers, one for each constructor argument.
 * Each get call pulls a value from every provider and hands them to newInstance, so whether
 * repositories, network manager or dispatcher are shared across view models depends on how those
 * providers are bound. create wraps providers in a new factory, while newInstance builds straight
 * from ready values.
 */
package com.cyrazo.android.home.mealplanner;

import com.cyrazo.android.service.network.NetworkManager;
import com.cyrazo.data.repository.mealplanner.MealPlannerRepository;
import com.cyrazo.data.repository.recipes.RecipesRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MealPlannerViewModel_Factory implements Factory<MealPlannerViewModel> {
  // Providers are kept rather than resolved, so no dependency is fetched until get is called.
  private final Provider<RecipesRepository> recipesRepositoryProvider;

  private final Provider<MealPlannerRepository> mealPlannerRepositoryProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<CoroutineDispatcher> coroutineDispatcherProvider;

  public MealPlannerViewModel_Factory(Provider<RecipesRepository> recipesRepositoryProvider,
      Provider<MealPlannerRepository> mealPlannerRepositoryProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider) {
    this.recipesRepositoryProvider = recipesRepositoryProvider;
    this.mealPlannerRepositoryProvider = mealPlannerRepositoryProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.coroutineDispatcherProvider = coroutineDispatcherProvider;
  }

  @Override
  public MealPlannerViewModel get() {
    // Argument order matches the constructor: recipes, meal planner, network manager, then
    // dispatcher.
    return newInstance(recipesRepositoryProvider.get(), mealPlannerRepositoryProvider.get(), networkManagerProvider.get(), coroutineDispatcherProvider.get());
  }

  public static MealPlannerViewModel_Factory create(
      Provider<RecipesRepository> recipesRepositoryProvider,
      Provider<MealPlannerRepository> mealPlannerRepositoryProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider) {
    return new MealPlannerViewModel_Factory(recipesRepositoryProvider, mealPlannerRepositoryProvider, networkManagerProvider, coroutineDispatcherProvider);
  }

  // Skips the providers for callers that already hold all four dependencies.
  public static MealPlannerViewModel newInstance(RecipesRepository recipesRepository,
      MealPlannerRepository mealPlannerRepository, NetworkManager networkManager,
      CoroutineDispatcher coroutineDispatcher) {
    return new MealPlannerViewModel(recipesRepository, mealPlannerRepository, networkManager, coroutineDispatcher);
  }
}
