/*
 * Builds LoadingViewModel instances for Dagger. The constructor stores sixteen providers without
 * calling any of them. Each get() resolves every provider in a fixed order and passes the results
 * to newInstance, which calls the view model constructor. create is a static equivalent of the
 * constructor, and newInstance can be used directly when all dependencies are already resolved. No
 * view model is cached here, so each get() yields a new one, even if some of its dependencies are
 * shared through their providers' scoping.
 */
package com.cyrazo.android.main.launcher;

import com.cyrazo.android.data.AccountInfoProvider;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.AgendaEmailSettingsProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.ClientStatusProvider;
import com.cyrazo.android.data.SubscriptionProvider;
import com.cyrazo.android.permission.notifications.NotificationsManager;
import com.cyrazo.data.repository.account.AccountRepository;
import com.cyrazo.data.repository.auth.AuthLocalDataSource;
import com.cyrazo.data.repository.config.ClientConfigRepository;
import com.cyrazo.data.repository.family.FamilyRepository;
import com.cyrazo.data.repository.featureflags.FeatureFlagRepository;
import com.cyrazo.data.repository.magiclink.MagicLinkRepository;
import com.cyrazo.data.repository.products.ProductsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LoadingViewModel_Factory implements Factory<LoadingViewModel> {
  // Unlike most fields here, this name has no extra Provider suffix, because the wrapped type
  // already ends in Provider. It still holds a javax.inject Provider of
  // ClientConfigurationProvider, as do the next five fields with the same naming.
  private final Provider<ClientConfigurationProvider> clientConfigurationProvider;

  private final Provider<SubscriptionProvider> subscriptionProvider;

  private final Provider<AccountInfoProvider> accountInfoProvider;

  private final Provider<AccountPersonProvider> accountPersonProvider;

  private final Provider<AgendaEmailSettingsProvider> agendaEmailSettingsProvider;

  private final Provider<ClientStatusProvider> clientStatusProvider;

  // From here on, the fields follow the usual pattern of the dependency name plus a Provider
  // suffix.
  private final Provider<FeatureFlagRepository> featureFlagRepositoryProvider;

  private final Provider<FamilyRepository> familyRepositoryProvider;

  private final Provider<ClientConfigRepository> clientConfigRepositoryProvider;

  private final Provider<AccountRepository> accountRepositoryProvider;

  private final Provider<ProductsRepository> productsRepositoryProvider;

  private final Provider<MagicLinkRepository> magicLinkRepositoryProvider;

  private final Provider<NotificationsManager> notificationsManagerProvider;

  private final Provider<AuthLocalDataSource> authLocalDataSourceProvider;

  // Two providers share the type CoroutineDispatcher, so only their position tells them apart.
  // Swapping them in the constructor, create, get or newInstance would still compile but would
  // hand the view model the wrong dispatcher without any error.
  private final Provider<CoroutineDispatcher> coroutineDispatcherProvider;

  // Holds the dispatcher passed as the last constructor argument of LoadingViewModel, directly
  // after the one from coroutineDispatcherProvider.
  private final Provider<CoroutineDispatcher> mainDispatcherProvider;

  // Only stores the sixteen providers, with no null checks and no calls to get(), so building the
  // factory triggers no dependency creation. A null provider would surface only later, as an
  // exception when get() is called.
  public LoadingViewModel_Factory(Provider<ClientConfigurationProvider> clientConfigurationProvider,
      Provider<SubscriptionProvider> subscriptionProvider,
      Provider<AccountInfoProvider> accountInfoProvider,
      Provider<AccountPersonProvider> accountPersonProvider,
      Provider<AgendaEmailSettingsProvider> agendaEmailSettingsProvider,
      Provider<ClientStatusProvider> clientStatusProvider,
      Provider<FeatureFlagRepository> featureFlagRepositoryProvider,
      Provider<FamilyRepository> familyRepositoryProvider,
      Provider<ClientConfigRepository> clientConfigRepositoryProvider,
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<ProductsRepository> productsRepositoryProvider,
      Provider<MagicLinkRepository> magicLinkRepositoryProvider,
      Provider<NotificationsManager> notificationsManagerProvider,
      Provider<AuthLocalDataSource> authLocalDataSourceProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider) {
    this.clientConfigurationProvider = clientConfigurationProvider;
    this.subscriptionProvider = subscriptionProvider;
    this.accountInfoProvider = accountInfoProvider;
    this.accountPersonProvider = accountPersonProvider;
    this.agendaEmailSettingsProvider = agendaEmailSettingsProvider;
    this.clientStatusProvider = clientStatusProvider;
    this.featureFlagRepositoryProvider = featureFlagRepositoryProvider;
    this.familyRepositoryProvider = familyRepositoryProvider;
    this.clientConfigRepositoryProvider = clientConfigRepositoryProvider;
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.productsRepositoryProvider = productsRepositoryProvider;
    this.magicLinkRepositoryProvider = magicLinkRepositoryProvider;
    this.notificationsManagerProvider = notificationsManagerProvider;
    this.authLocalDataSourceProvider = authLocalDataSourceProvider;
    this.coroutineDispatcherProvider = coroutineDispatcherProvider;
    this.mainDispatcherProvider = mainDispatcherProvider;
  }

  @Override
  public LoadingViewModel get() {
    // Resolves all sixteen providers on every call, left to right in parameter order. If any
    // provider throws, the exception propagates and no view model is built. The argument order
    // must match newInstance exactly, which matters most for the two dispatcher arguments at the
    // end, since they share a type.
    return newInstance(clientConfigurationProvider.get(), subscriptionProvider.get(), accountInfoProvider.get(), accountPersonProvider.get(), agendaEmailSettingsProvider.get(), clientStatusProvider.get(), featureFlagRepositoryProvider.get(), familyRepositoryProvider.get(), clientConfigRepositoryProvider.get(), accountRepositoryProvider.get(), productsRepositoryProvider.get(), magicLinkRepositoryProvider.get(), notificationsManagerProvider.get(), authLocalDataSourceProvider.get(), coroutineDispatcherProvider.get(), mainDispatcherProvider.get());
  }

  // Static counterpart of the constructor, taking the same sixteen providers in the same order. It
  // returns a new factory on every call rather than a shared instance.
  public static LoadingViewModel_Factory create(
      Provider<ClientConfigurationProvider> clientConfigurationProvider,
      Provider<SubscriptionProvider> subscriptionProvider,
      Provider<AccountInfoProvider> accountInfoProvider,
      Provider<AccountPersonProvider> accountPersonProvider,
      Provider<AgendaEmailSettingsProvider> agendaEmailSettingsProvider,
      Provider<ClientStatusProvider> clientStatusProvider,
      Provider<FeatureFlagRepository> featureFlagRepositoryProvider,
      Provider<FamilyRepository> familyRepositoryProvider,
      Provider<ClientConfigRepository> clientConfigRepositoryProvider,
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<ProductsRepository> productsRepositoryProvider,
      Provider<MagicLinkRepository> magicLinkRepositoryProvider,
      Provider<NotificationsManager> notificationsManagerProvider,
      Provider<AuthLocalDataSource> authLocalDataSourceProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider) {
    return new LoadingViewModel_Factory(clientConfigurationProvider, subscriptionProvider, accountInfoProvider, accountPersonProvider, agendaEmailSettingsProvider, clientStatusProvider, featureFlagRepositoryProvider, familyRepositoryProvider, clientConfigRepositoryProvider, accountRepositoryProvider, productsRepositoryProvider, magicLinkRepositoryProvider, notificationsManagerProvider, authLocalDataSourceProvider, coroutineDispatcherProvider, mainDispatcherProvider);
  }

  // Calls the LoadingViewModel constructor directly with already resolved values, bypassing the
  // providers entirely. The parameter order mirrors that constructor, ending with the general
  // dispatcher and then the main one. Any checks on the values, such as null handling, are left to
  // the view model itself.
  public static LoadingViewModel newInstance(
      ClientConfigurationProvider clientConfigurationProvider,
      SubscriptionProvider subscriptionProvider, AccountInfoProvider accountInfoProvider,
      AccountPersonProvider accountPersonProvider,
      AgendaEmailSettingsProvider agendaEmailSettingsProvider,
      ClientStatusProvider clientStatusProvider,
      FeatureFlagRepository featureFlagRepository, FamilyRepository familyRepository,
      ClientConfigRepository clientConfigRepository, AccountRepository accountRepository,
      ProductsRepository productsRepository, MagicLinkRepository magicLinkRepository,
      NotificationsManager notificationsManager, AuthLocalDataSource authLocalDataSource,
      CoroutineDispatcher coroutineDispatcher, CoroutineDispatcher mainDispatcher) {
    return new LoadingViewModel(clientConfigurationProvider, subscriptionProvider, accountInfoProvider, accountPersonProvider, agendaEmailSettingsProvider, clientStatusProvider, featureFlagRepository, familyRepository, clientConfigRepository, accountRepository, productsRepository, magicLinkRepository, notificationsManager, authLocalDataSource, coroutineDispatcher, mainDispatcher);
  }
}
