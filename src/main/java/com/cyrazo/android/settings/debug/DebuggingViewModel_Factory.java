/*
 * Creates DebuggingViewModel objects for the dependency graph. The instance get() asks its three
 * providers for a FeatureFlagRepository, an AccountRepository and a FamilyRepository, in that
 * order, and passes them to the static newInstance, which calls the constructor. create() only
 * wraps the providers, so nothing is resolved until get() runs.
 */
package com.cyrazo.android.settings.debug;

import com.cyrazo.data.repository.account.AccountRepository;
import com.cyrazo.data.repository.family.FamilyRepository;
import com.cyrazo.data.repository.featureflags.FeatureFlagRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DebuggingViewModel_Factory implements Factory<DebuggingViewModel> {
  private final Provider<FeatureFlagRepository> featureFlagRepositoryProvider;

  private final Provider<AccountRepository> accountRepositoryProvider;

  private final Provider<FamilyRepository> familyRepositoryProvider;

  public DebuggingViewModel_Factory(
      Provider<FeatureFlagRepository> featureFlagRepositoryProvider,
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<FamilyRepository> familyRepositoryProvider) {
    this.featureFlagRepositoryProvider = featureFlagRepositoryProvider;
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.familyRepositoryProvider = familyRepositoryProvider;
  }

  @Override
  public DebuggingViewModel get() {
    // The argument order must match the constructor's parameter order. The providers are queried
    // on every call, so each get() returns a new view model.
    return newInstance(featureFlagRepositoryProvider.get(), accountRepositoryProvider.get(), familyRepositoryProvider.get());
  }

  public static DebuggingViewModel_Factory create(
      Provider<FeatureFlagRepository> featureFlagRepositoryProvider,
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<FamilyRepository> familyRepositoryProvider) {
    return new DebuggingViewModel_Factory(featureFlagRepositoryProvider, accountRepositoryProvider, familyRepositoryProvider);
  }

  // Lets callers build the view model from ready instances without going through the providers.
  public static DebuggingViewModel newInstance(FeatureFlagRepository featureFlagRepository,
      AccountRepository accountRepository, FamilyRepository familyRepository) {
    return new DebuggingViewModel(featureFlagRepository, accountRepository, familyRepository);
  }
}
