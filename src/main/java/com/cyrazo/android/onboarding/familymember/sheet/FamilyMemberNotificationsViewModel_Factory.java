/*
 * Builds FamilyMemberNotificationsViewModel objects for Dagger from two providers: a family
 * repository and one coroutine dispatcher. Unlike the three-provider factories, it takes no main
 * dispatcher. create only stores the providers. Each get() pulls a value from both providers and
 * passes them to newInstance, which calls the constructor, so each call produces a new view model
 * from the providers' current values.
 */
package com.cyrazo.android.onboarding.familymember.sheet;

import com.cyrazo.data.repository.family.FamilyRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class FamilyMemberNotificationsViewModel_Factory implements Factory<FamilyMemberNotificationsViewModel> {
  private final Provider<FamilyRepository> familyRepositoryProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  public FamilyMemberNotificationsViewModel_Factory(
      Provider<FamilyRepository> familyRepositoryProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.familyRepositoryProvider = familyRepositoryProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public FamilyMemberNotificationsViewModel get() {
    // Arguments follow the constructor's order, repository first and io dispatcher second.
    return newInstance(familyRepositoryProvider.get(), ioDispatcherProvider.get());
  }

  public static FamilyMemberNotificationsViewModel_Factory create(
      Provider<FamilyRepository> familyRepositoryProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new FamilyMemberNotificationsViewModel_Factory(familyRepositoryProvider, ioDispatcherProvider);
  }

  public static FamilyMemberNotificationsViewModel newInstance(FamilyRepository familyRepository,
      CoroutineDispatcher ioDispatcher) {
    return new FamilyMemberNotificationsViewModel(familyRepository, ioDispatcher);
  }
}
