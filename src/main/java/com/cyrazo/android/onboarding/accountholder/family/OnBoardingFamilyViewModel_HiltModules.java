/*
 * Registers OnBoardingFamilyViewModel with Hilt through two Dagger modules sharing a lazy class
 * key.
 */
package com.cyrazo.android.onboarding.accountholder.family;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class OnBoardingFamilyViewModel_HiltModules {
  private OnBoardingFamilyViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Contributes the injected instance to the ViewModel map keyed by class, so lookups by class
     * return it.
     */
    @Binds
    @IntoMap
    @LazyClassKey(OnBoardingFamilyViewModel.class)
    public abstract ViewModel binds(OnBoardingFamilyViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Contributes a constant true under the same key in a Boolean map, listing the class without
     * building it.
     */
    @Provides
    @IntoMap
    @LazyClassKey(OnBoardingFamilyViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
