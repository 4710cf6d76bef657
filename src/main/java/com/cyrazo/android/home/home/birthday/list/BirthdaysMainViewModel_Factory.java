/*
 * Supplies BirthdaysMainViewModel instances to Dagger. The constructor keeps the five providers as
 * fields. Each get() asks every provider for a value and passes the results to newInstance, which
 * calls the view model's constructor with the same parameter order. create() builds the factory
 * from those providers, and newInstance can be called directly when the dependencies are already
 * at hand.
 */
package com.cyrazo.android.home.home.birthday.list;

import com.cyrazo.android.service.network.NetworkManager;
import com.cyrazo.data.repository.calendar.CalendarRepository;
import com.cyrazo.data.repository.config.ClientConfigRepository;
import com.cyrazo.data.repository.family.FamilyRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class BirthdaysMainViewModel_Factory implements Factory<BirthdaysMainViewModel> {
  /**
   * Each provider field feeds one constructor argument. Whether repeated get() calls share a
   * repository or dispatcher depends on how these providers are scoped, not on this class.
   */
  private final Provider<CalendarRepository> calendarRepositoryProvider;

  private final Provider<FamilyRepository> familyRepositoryProvider;

  private final Provider<ClientConfigRepository> clientConfigRepositoryProvider;

  private final Provider<CoroutineDispatcher> coroutineDispatcherProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  public BirthdaysMainViewModel_Factory(Provider<CalendarRepository> calendarRepositoryProvider,
      Provider<FamilyRepository> familyRepositoryProvider,
      Provider<ClientConfigRepository> clientConfigRepositoryProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider,
      Provider<NetworkManager> networkManagerProvider) {
    this.calendarRepositoryProvider = calendarRepositoryProvider;
    this.familyRepositoryProvider = familyRepositoryProvider;
    this.clientConfigRepositoryProvider = clientConfigRepositoryProvider;
    this.coroutineDispatcherProvider = coroutineDispatcherProvider;
    this.networkManagerProvider = networkManagerProvider;
  }

  @Override
  public BirthdaysMainViewModel get() {
    // Java evaluates the provider values left to right, in constructor order, before the view
    // model is built. An exception from any provider therefore surfaces from get() and no view
    // model is created.
    return newInstance(calendarRepositoryProvider.get(), familyRepositoryProvider.get(), clientConfigRepositoryProvider.get(), coroutineDispatcherProvider.get(), networkManagerProvider.get());
  }

  public static BirthdaysMainViewModel_Factory create(
      Provider<CalendarRepository> calendarRepositoryProvider,
      Provider<FamilyRepository> familyRepositoryProvider,
      Provider<ClientConfigRepository> clientConfigRepositoryProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider,
      Provider<NetworkManager> networkManagerProvider) {
    return new BirthdaysMainViewModel_Factory(calendarRepositoryProvider, familyRepositoryProvider, clientConfigRepositoryProvider, coroutineDispatcherProvider, networkManagerProvider);
  }

  public static BirthdaysMainViewModel newInstance(CalendarRepository calendarRepository,
      FamilyRepository familyRepository, ClientConfigRepository clientConfigRepository,
      CoroutineDispatcher coroutineDispatcher, NetworkManager networkManager) {
    // The argument order here must match the BirthdaysMainViewModel constructor, since all five
    // parameters are distinct types passed positionally.
    return new BirthdaysMainViewModel(calendarRepository, familyRepository, clientConfigRepository, coroutineDispatcher, networkManager);
  }
}
