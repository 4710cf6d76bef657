/*
 * Builds ConfirmationViewModel objects for Dagger from five providers: the calendar, family,
 * account and client-config repositories and a coroutine dispatcher. The constructor only stores
 * the providers. Each get call then asks every provider for a value and passes the results to
 * newInstance, which calls the view-model constructor. create is a static route to the same
 * constructor, and newInstance also serves callers that already hold the five values.
 */
package com.cyrazo.android.home.calendar.confirmation;

import com.cyrazo.data.repository.account.AccountRepository;
import com.cyrazo.data.repository.calendar.CalendarRepository;
import com.cyrazo.data.repository.config.ClientConfigRepository;
import com.cyrazo.data.repository.family.FamilyRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ConfirmationViewModel_Factory implements Factory<ConfirmationViewModel> {
  // Providers are kept rather than resolved, so each dependency is fetched on every get call, and
  // any scoping or reuse is up to the provider itself.
  private final Provider<CalendarRepository> calendarRepositoryProvider;

  private final Provider<FamilyRepository> familyRepositoryProvider;

  private final Provider<AccountRepository> accountRepositoryProvider;

  private final Provider<ClientConfigRepository> configRepositoryProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  public ConfirmationViewModel_Factory(Provider<CalendarRepository> calendarRepositoryProvider,
      Provider<FamilyRepository> familyRepositoryProvider,
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<ClientConfigRepository> configRepositoryProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.calendarRepositoryProvider = calendarRepositoryProvider;
    this.familyRepositoryProvider = familyRepositoryProvider;
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  @SuppressWarnings("KotlinInternal")
  public ConfirmationViewModel get() {
    // Providers are queried in constructor-parameter order, and a new view model is built on every
    // call; nothing is cached here.
    return newInstance(calendarRepositoryProvider.get(), familyRepositoryProvider.get(), accountRepositoryProvider.get(), configRepositoryProvider.get(), ioDispatcherProvider.get());
  }

  // Equivalent to the public constructor; it is a static entry point that performs no extra
  // checks.
  public static ConfirmationViewModel_Factory create(
      Provider<CalendarRepository> calendarRepositoryProvider,
      Provider<FamilyRepository> familyRepositoryProvider,
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<ClientConfigRepository> configRepositoryProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new ConfirmationViewModel_Factory(calendarRepositoryProvider, familyRepositoryProvider, accountRepositoryProvider, configRepositoryProvider, ioDispatcherProvider);
  }

  // Takes already resolved values, so a view model can be built without any providers.
  public static ConfirmationViewModel newInstance(CalendarRepository calendarRepository,
      FamilyRepository familyRepository, AccountRepository accountRepository,
      ClientConfigRepository configRepository, CoroutineDispatcher ioDispatcher) {
    return new ConfirmationViewModel(calendarRepository, familyRepository, accountRepository, configRepository, ioDispatcher);
  }
}
