/*
 * Fills the injectable field of an existing LoadingActivity. injectMembers takes one
 * FeatureFlagRepository from the stored provider and hands it to the static setter, which writes
 * the activity's field directly. The setter can also be called on its own with a repository that
 * is already in hand.
 */
package com.cyrazo.android.main.launcher;

import com.cyrazo.data.repository.featureflags.FeatureFlagRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LoadingActivity_MembersInjector implements MembersInjector<LoadingActivity> {
  // Kept unresolved; nothing is fetched until injectMembers runs.
  private final Provider<FeatureFlagRepository> featureFlagRepositoryProvider;

  public LoadingActivity_MembersInjector(
      Provider<FeatureFlagRepository> featureFlagRepositoryProvider) {
    this.featureFlagRepositoryProvider = featureFlagRepositoryProvider;
  }

  public static MembersInjector<LoadingActivity> create(
      Provider<FeatureFlagRepository> featureFlagRepositoryProvider) {
    return new LoadingActivity_MembersInjector(featureFlagRepositoryProvider);
  }

  @Override
  public void injectMembers(LoadingActivity instance) {
    // The provider is asked on every call, so whether several activities share one repository
    // depends on how that provider is scoped.
    injectFeatureFlagRepository(instance, featureFlagRepositoryProvider.get());
  }

  // Assigns the field with no null check, so a null repository is stored as given.
  public static void injectFeatureFlagRepository(LoadingActivity instance,
      FeatureFlagRepository featureFlagRepository) {
    instance.featureFlagRepository = featureFlagRepository;
  }
}
