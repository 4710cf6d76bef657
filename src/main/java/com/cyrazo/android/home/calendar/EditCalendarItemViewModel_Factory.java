/*
 * Builds an EditCalendarItemViewModel from a RecipesRepository and two CoroutineDispatchers. The
 * three providers are stored at construction. get() asks each provider for a value in order,
 * repository first, then the dispatcher, then the main dispatcher, and hands them to newInstance.
 * newInstance calls the view model constructor, so each get() call yields a new view model.
 */
package com.cyrazo.android.home.calendar;

import com.cyrazo.data.repository.recipes.RecipesRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class EditCalendarItemViewModel_Factory implements Factory<EditCalendarItemViewModel> {
  private final Provider<RecipesRepository> recipesRepositoryProvider;

  // Both dispatcher providers have the same type and are told apart only by position, so swapping
  // the constructor arguments would swap the dispatchers silently.
  private final Provider<CoroutineDispatcher> coroutineDispatcherProvider;

  private final Provider<CoroutineDispatcher> mainDispatcherProvider;

  public EditCalendarItemViewModel_Factory(
      Provider<RecipesRepository> recipesRepositoryProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider) {
    this.recipesRepositoryProvider = recipesRepositoryProvider;
    this.coroutineDispatcherProvider = coroutineDispatcherProvider;
    this.mainDispatcherProvider = mainDispatcherProvider;
  }

  @Override
  public EditCalendarItemViewModel get() {
    return newInstance(recipesRepositoryProvider.get(), coroutineDispatcherProvider.get(), mainDispatcherProvider.get());
  }

  public static EditCalendarItemViewModel_Factory create(
      Provider<RecipesRepository> recipesRepositoryProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider) {
    return new EditCalendarItemViewModel_Factory(recipesRepositoryProvider, coroutineDispatcherProvider, mainDispatcherProvider);
  }

  // Argument order must match the constructor: the second dispatcher is the one passed as
  // mainDispatcher.
  public static EditCalendarItemViewModel newInstance(RecipesRepository recipesRepository,
      CoroutineDispatcher coroutineDispatcher, CoroutineDispatcher mainDispatcher) {
    return new EditCalendarItemViewModel(recipesRepository, coroutineDispatcher, mainDispatcher);
  }
}
