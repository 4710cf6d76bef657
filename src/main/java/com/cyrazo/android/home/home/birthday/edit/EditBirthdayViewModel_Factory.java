/*
 * Supplies EditBirthdayViewModel instances from six providers: repositories, a network manager, an
 * id generator and the main coroutine dispatcher. create and the constructor only store the
 * providers. Each get call reads every provider once and builds a new view model through
 * newInstance, which code that already holds plain instances can call directly.
 */
package com.cyrazo.android.home.home.birthday.edit;

import com.cyrazo.android.service.network.NetworkManager;
import com.cyrazo.data.model.Model;
import com.cyrazo.data.repository.calendar.CalendarRepository;
import com.cyrazo.data.repository.config.ClientConfigRepository;
import com.cyrazo.data.repository.family.FamilyRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class EditBirthdayViewModel_Factory implements Factory<EditBirthdayViewModel> {
  private final Provider<CalendarRepository> calendarRepositoryProvider;

  private final Provider<FamilyRepository> familyRepositoryProvider;

  private final Provider<ClientConfigRepository> clientConfigRepositoryProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<Model.UUIDGenerator> uuidGeneratorProvider;

  private final Provider<CoroutineDispatcher> mainDispatcherProvider;

  /**
   * The providers are kept rather than read, so dependencies are resolved on each get call instead
   * of at construction.
   */
  public EditBirthdayViewModel_Factory(Provider<CalendarRepository> calendarRepositoryProvider,
      Provider<FamilyRepository> familyRepositoryProvider,
      Provider<ClientConfigRepository> clientConfigRepositoryProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<Model.UUIDGenerator> uuidGeneratorProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider) {
    this.calendarRepositoryProvider = calendarRepositoryProvider;
    this.familyRepositoryProvider = familyRepositoryProvider;
    this.clientConfigRepositoryProvider = clientConfigRepositoryProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.uuidGeneratorProvider = uuidGeneratorProvider;
    this.mainDispatcherProvider = mainDispatcherProvider;
  }

  @Override
  public EditBirthdayViewModel get() {
    // Every call returns a new view model, because none is cached here.
    return newInstance(calendarRepositoryProvider.get(), familyRepositoryProvider.get(), clientConfigRepositoryProvider.get(), networkManagerProvider.get(), uuidGeneratorProvider.get(), mainDispatcherProvider.get());
  }

  public static EditBirthdayViewModel_Factory create(
      Provider<CalendarRepository> calendarRepositoryProvider,
      Provider<FamilyRepository> familyRepositoryProvider,
      Provider<ClientConfigRepository> clientConfigRepositoryProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<Model.UUIDGenerator> uuidGeneratorProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider) {
    return new EditBirthdayViewModel_Factory(calendarRepositoryProvider, familyRepositoryProvider, clientConfigRepositoryProvider, networkManagerProvider, uuidGeneratorProvider, mainDispatcherProvider);
  }

  public static EditBirthdayViewModel newInstance(CalendarRepository calendarRepository,
      FamilyRepository familyRepository, ClientConfigRepository clientConfigRepository,
      NetworkManager networkManager, Model.UUIDGenerator uuidGenerator,
      CoroutineDispatcher mainDispatcher) {
    // The argument order must match the EditBirthdayViewModel constructor.
    return new EditBirthdayViewModel(calendarRepository, familyRepository, clientConfigRepository, networkManager, uuidGenerator, mainDispatcher);
  }
}
