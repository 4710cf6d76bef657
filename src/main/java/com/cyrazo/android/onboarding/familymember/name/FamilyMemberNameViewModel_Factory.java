/*
 * Builds FamilyMemberNameViewModel objects for Dagger from three providers: a family repository,
 * an io dispatcher and a main dispatcher. create keeps the providers without calling them. Each
 * get() requests one value from every provider and passes them to newInstance, which calls the
 * constructor. Only the providers are stored, so every get() yields a new view model built from
 * the providers' current values.
 */
package com.cyrazo.android.onboarding.familymember.name;

import com.cyrazo.data.repository.family.FamilyRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class FamilyMemberNameViewModel_Factory implements Factory<FamilyMemberNameViewModel> {
  private final Provider<FamilyRepository> familyRepositoryProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  private final Provider<CoroutineDispatcher> mainDispatcherProvider;

  public FamilyMemberNameViewModel_Factory(Provider<FamilyRepository> familyRepositoryProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider) {
    this.familyRepositoryProvider = familyRepositoryProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
    this.mainDispatcherProvider = mainDispatcherProvider;
  }

  @Override
  public FamilyMemberNameViewModel get() {
    // Both dispatchers share the type CoroutineDispatcher, so the compiler cannot flag a swap. The
    // io provider must remain second and the main provider third, as the constructor expects.
    return newInstance(familyRepositoryProvider.get(), ioDispatcherProvider.get(), mainDispatcherProvider.get());
  }

  public static FamilyMemberNameViewModel_Factory create(
      Provider<FamilyRepository> familyRepositoryProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider) {
    return new FamilyMemberNameViewModel_Factory(familyRepositoryProvider, ioDispatcherProvider, mainDispatcherProvider);
  }

  public static FamilyMemberNameViewModel newInstance(FamilyRepository familyRepository,
      CoroutineDispatcher ioDispatcher, CoroutineDispatcher mainDispatcher) {
    return new FamilyMemberNameViewModel(familyRepository, ioDispatcher, mainDispatcher);
  }
}
