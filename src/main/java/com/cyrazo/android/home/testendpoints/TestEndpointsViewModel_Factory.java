/*
 * Dagger factory that builds TestEndpointsViewModel from three providers: the recipes repository,
 * the calendar repository and a coroutine dispatcher. The providers are stored at construction,
 * and each get call reads all three and hands them to newInstance. The static create method wraps
 * the providers in a new factory, while newInstance constructs the view model directly from ready
 * values without going through any provider.
 */
package com.cyrazo.android.home.testendpoints;

import com.cyrazo.data.repository.calendar.CalendarRepository;
import com.cyrazo.data.repository.recipes.RecipesRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class TestEndpointsViewModel_Factory implements Factory<TestEndpointsViewModel> {
  private final Provider<RecipesRepository> recipesRepositoryProvider;

  private final Provider<CalendarRepository> calendarRepositoryProvider;

  private final Provider<CoroutineDispatcher> coroutineDispatcherProvider;

  public TestEndpointsViewModel_Factory(Provider<RecipesRepository> recipesRepositoryProvider,
      Provider<CalendarRepository> calendarRepositoryProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider) {
    this.recipesRepositoryProvider = recipesRepositoryProvider;
    this.calendarRepositoryProvider = calendarRepositoryProvider;
    this.coroutineDispatcherProvider = coroutineDispatcherProvider;
  }

  @Override
  public TestEndpointsViewModel get() {
    // Every call asks each provider again; whether the returned dependencies are new or shared is
    // decided by the providers, not by this factory.
    return newInstance(recipesRepositoryProvider.get(), calendarRepositoryProvider.get(), coroutineDispatcherProvider.get());
  }

  public static TestEndpointsViewModel_Factory create(
      Provider<RecipesRepository> recipesRepositoryProvider,
      Provider<CalendarRepository> calendarRepositoryProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider) {
    return new TestEndpointsViewModel_Factory(recipesRepositoryProvider, calendarRepositoryProvider, coroutineDispatcherProvider);
  }

  public static TestEndpointsViewModel newInstance(RecipesRepository recipesRepository,
      CalendarRepository calendarRepository, CoroutineDispatcher coroutineDispatcher) {
    // The arguments go straight to the constructor in the same order: recipes repository, calendar
    // repository, dispatcher.
    return new TestEndpointsViewModel(recipesRepository, calendarRepository, coroutineDispatcher);
  }
}
