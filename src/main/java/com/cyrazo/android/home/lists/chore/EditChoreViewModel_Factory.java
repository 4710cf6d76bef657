/*
 * Builds EditChoreViewModel instances from three stored providers: the chores repository, the
 * chores analytics and a coroutine dispatcher. Each get() call takes a fresh value from every
 * provider and passes the three to newInstance, which calls the view model's constructor. create()
 * is a static way to build the factory, and newInstance lets a caller that already holds the three
 * objects build the view model without providers.
 */
package com.cyrazo.android.home.lists.chore;

import com.cyrazo.data.analytics.ChoresAnalytics;
import com.cyrazo.data.repository.chores.ChoresRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class EditChoreViewModel_Factory implements Factory<EditChoreViewModel> {
  private final Provider<ChoresRepository> choresRepositoryProvider;

  private final Provider<ChoresAnalytics> choresAnalyticsProvider;

  private final Provider<CoroutineDispatcher> coroutineDispatcherProvider;

  public EditChoreViewModel_Factory(Provider<ChoresRepository> choresRepositoryProvider,
      Provider<ChoresAnalytics> choresAnalyticsProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider) {
    this.choresRepositoryProvider = choresRepositoryProvider;
    this.choresAnalyticsProvider = choresAnalyticsProvider;
    this.coroutineDispatcherProvider = coroutineDispatcherProvider;
  }

  @Override
  @SuppressWarnings("KotlinInternal")
  public EditChoreViewModel get() {
    // The providers are asked again on every call, so whether instances are shared depends on how
    // those providers are scoped.
    return newInstance(choresRepositoryProvider.get(), choresAnalyticsProvider.get(), coroutineDispatcherProvider.get());
  }

  @SuppressWarnings("KotlinInternal")
  public static EditChoreViewModel_Factory create(
      Provider<ChoresRepository> choresRepositoryProvider,
      Provider<ChoresAnalytics> choresAnalyticsProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider) {
    return new EditChoreViewModel_Factory(choresRepositoryProvider, choresAnalyticsProvider, coroutineDispatcherProvider);
  }

  @SuppressWarnings("KotlinInternal")
  public static EditChoreViewModel newInstance(ChoresRepository choresRepository,
      ChoresAnalytics choresAnalytics, CoroutineDispatcher coroutineDispatcher) {
    return new EditChoreViewModel(choresRepository, choresAnalytics, coroutineDispatcher);
  }
}
