/*
 * Builds OnboardingViewModel instances for Dagger. The constructor keeps six providers, and get()
 * resolves all of them and passes the results, in order, to newInstance, which invokes the view
 * model constructor. create mirrors the constructor as a static entry point. Nothing is cached, so
 * each get() returns a new view model.
 */
package com.cyrazo.android.onboarding;

import com.cyrazo.data.repository.account.AccountRepository;
import com.cyrazo.data.repository.calendar.CalendarRepository;
import com.cyrazo.data.repository.config.ClientConfigRepository;
import com.cyrazo.data.repository.family.FamilyRepository;
import com.cyrazo.android.util.SecurePreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class OnboardingViewModel_Factory implements Factory<OnboardingViewModel> {
  // Each of the six providers is stored unresolved, and a dependency is created or fetched only
  // when get() runs.
  private final Provider<SecurePreferences> securePreferencesProvider;

  private final Provider<FamilyRepository> familyRepositoryProvider;

  private final Provider<AccountRepository> accountRepositoryProvider;

  private final Provider<CalendarRepository> calendarRepositoryProvider;

  // This field is named configRepository rather than after its type, ClientConfigRepository, and
  // that name carries through to the newInstance parameter.
  private final Provider<ClientConfigRepository> configRepositoryProvider;

  // This is the only dispatcher in this factory, so unlike the loading factory it has no two
  // same-typed arguments whose order could be mixed up.
  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  public OnboardingViewModel_Factory(Provider<SecurePreferences> securePreferencesProvider,
      Provider<FamilyRepository> familyRepositoryProvider,
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<CalendarRepository> calendarRepositoryProvider,
      Provider<ClientConfigRepository> configRepositoryProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.securePreferencesProvider = securePreferencesProvider;
    this.familyRepositoryProvider = familyRepositoryProvider;
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.calendarRepositoryProvider = calendarRepositoryProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public OnboardingViewModel get() {
    // Queries all six providers on every call, in constructor order. An exception from any one of
    // them stops construction before the view model exists.
    return newInstance(securePreferencesProvider.get(), familyRepositoryProvider.get(), accountRepositoryProvider.get(), calendarRepositoryProvider.get(), configRepositoryProvider.get(), ioDispatcherProvider.get());
  }

  // Returns a new factory on every call and takes its providers in the same order as the
  // constructor.
  public static OnboardingViewModel_Factory create(
      Provider<SecurePreferences> securePreferencesProvider,
      Provider<FamilyRepository> familyRepositoryProvider,
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<CalendarRepository> calendarRepositoryProvider,
      Provider<ClientConfigRepository> configRepositoryProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new OnboardingViewModel_Factory(securePreferencesProvider, familyRepositoryProvider, accountRepositoryProvider, calendarRepositoryProvider, configRepositoryProvider, ioDispatcherProvider);
  }

  // Constructs the view model directly from values that are already resolved, skipping the
  // providers. The parameters must stay in the order of the OnboardingViewModel constructor.
  public static OnboardingViewModel newInstance(SecurePreferences securePreferences,
      FamilyRepository familyRepository, AccountRepository accountRepository,
      CalendarRepository calendarRepository, ClientConfigRepository configRepository,
      CoroutineDispatcher ioDispatcher) {
    return new OnboardingViewModel(securePreferences, familyRepository, accountRepository, calendarRepository, configRepository, ioDispatcher);
  }
}
