/*
 * Supplies BirthdayDetailViewModel instances to Dagger. The constructor keeps four providers. Each
 * get() pulls one value from each provider and passes them to newInstance, which forwards them to
 * the view model's constructor in the order calendar, network, family, dispatcher. create() builds
 * the factory from the providers, and newInstance can construct the view model directly.
 */
package com.cyrazo.android.home.home.birthday.list.detail;

import com.cyrazo.android.service.network.NetworkManager;
import com.cyrazo.data.repository.calendar.CalendarRepository;
import com.cyrazo.data.repository.family.FamilyRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class BirthdayDetailViewModel_Factory implements Factory<BirthdayDetailViewModel> {
  /**
   * One provider per constructor argument; sharing between view models depends on each provider's
   * scoping.
   */
  private final Provider<CalendarRepository> calendarRepositoryProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<FamilyRepository> familyRepositoryProvider;

  private final Provider<CoroutineDispatcher> coroutineDispatcherProvider;

  public BirthdayDetailViewModel_Factory(Provider<CalendarRepository> calendarRepositoryProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<FamilyRepository> familyRepositoryProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider) {
    this.calendarRepositoryProvider = calendarRepositoryProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.familyRepositoryProvider = familyRepositoryProvider;
    this.coroutineDispatcherProvider = coroutineDispatcherProvider;
  }

  @Override
  public BirthdayDetailViewModel get() {
    // Provider values are fetched left to right before construction, so an exception from any
    // provider leaves no view model built.
    return newInstance(calendarRepositoryProvider.get(), networkManagerProvider.get(), familyRepositoryProvider.get(), coroutineDispatcherProvider.get());
  }

  public static BirthdayDetailViewModel_Factory create(
      Provider<CalendarRepository> calendarRepositoryProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<FamilyRepository> familyRepositoryProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider) {
    return new BirthdayDetailViewModel_Factory(calendarRepositoryProvider, networkManagerProvider, familyRepositoryProvider, coroutineDispatcherProvider);
  }

  public static BirthdayDetailViewModel newInstance(CalendarRepository calendarRepository,
      NetworkManager networkManager, FamilyRepository familyRepository,
      CoroutineDispatcher coroutineDispatcher) {
    // The parameter order differs from the list view model's factory and must match this
    // constructor exactly.
    return new BirthdayDetailViewModel(calendarRepository, networkManager, familyRepository, coroutineDispatcher);
  }
}
